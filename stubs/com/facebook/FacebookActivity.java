/* Stand-in for the Facebook SDK's FacebookActivity (the login and dialog screens): it finishes at once, as if the
 * user had gone through the screen, with RESULT_OK and a result intent describing the outcome: login gives a user id
 * (loginUserId) and a new token; share a post id; game request the request id and its recipients (the user's
 * friends when none were given), and the request is added to the stand-in graph (GraphRequest); like toggles the
 * user's like of the object and answers in the like dialog's protocol ("completionGesture" like/unlike).
 * Setting nextResultCanceled makes the next screen answer as cancelled (RESULT_CANCELED; for like, RESULT_OK with
 * completionGesture "cancel"), then it resets. The activity must be declared in the manifest. */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.function.Function;

public class FacebookActivity extends Activity {

    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_SHARE = "share";
    public static final String ACTION_APP_INVITE = "app_invite";
    public static final String ACTION_GAME_REQUEST = "game_request";
    public static final String ACTION_LIKE = "like";

    public static final String EXTRA_ACTION = "com.facebook.stand_in.ACTION";
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_PREVIEW_IMAGE = "preview_image_url";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_OBJECT_ID = "object_id";
    public static final String EXTRA_RECIPIENTS = "recipients";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_POST_ID = "post_id";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_ERROR = "error";

    /** The next screen answers as cancelled by the user; reset once used. */
    public static volatile boolean nextResultCanceled;
    /** The Facebook user that logs in on the login screen (a user of the stand-in graph). */
    public static volatile String loginUserId = "10001";

    public static Intent intent(Context context, String action) {
        return new Intent(context, FacebookActivity.class).putExtra(EXTRA_ACTION, action);
    }

    /** Hands a result of this activity to the callback: cancel, error, or the success read from the result. */
    public static <T> boolean deliver(int resultCode, Intent data, FacebookCallback<T> callback,
                                      Function<Intent, T> success) {
        if (resultCode != RESULT_OK || data == null) {
            callback.onCancel();
        } else if (data.hasExtra(EXTRA_ERROR)) {
            callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
        } else {
            callback.onSuccess(success.apply(data));
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String action = request.getStringExtra(EXTRA_ACTION);
        boolean cancel = nextResultCanceled;
        nextResultCanceled = false;
        AccessToken token = AccessToken.getCurrentAccessToken();
        String me = token == null ? null : token.getUserId();

        Intent result = new Intent();
        if (ACTION_LIKE.equals(action)) {
            Bundle args = new Bundle();
            String gesture = "cancel";
            if (!cancel) {
                gesture = GraphRequest.toggleLike(me, request.getStringExtra(EXTRA_OBJECT_ID)) ? "like" : "unlike";
            }
            args.putString("completionGesture", gesture);
            result.putExtra("com.facebook.platform.protocol.PROTOCOL_ACTION",
                    "com.facebook.platform.action.request.LIKE_DIALOG");
            result.putExtra("com.facebook.platform.protocol.RESULT_ARGS", args);
        } else if (cancel) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        } else if (ACTION_LOGIN.equals(action)) {
            result.putExtra(EXTRA_USER_ID, loginUserId);
            result.putExtra(EXTRA_TOKEN, "token_" + loginUserId + "_" + GraphRequest.nextId());
        } else if (ACTION_SHARE.equals(action)) {
            result.putExtra(EXTRA_POST_ID, String.valueOf(GraphRequest.nextId()));
        } else if (ACTION_GAME_REQUEST.equals(action)) {
            ArrayList<String> recipients = request.getStringArrayListExtra(EXTRA_RECIPIENTS);
            if (me == null) {
                result.putExtra(EXTRA_ERROR, "game request needs a logged-in user");
            } else {
                if (recipients == null || recipients.isEmpty()) {
                    recipients = GraphRequest.friendIds(me);
                }
                result.putExtra(EXTRA_REQUEST_ID,
                        GraphRequest.addRequest(me, recipients, request.getStringExtra(EXTRA_MESSAGE)));
                result.putStringArrayListExtra(EXTRA_RECIPIENTS, recipients);
            }
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
