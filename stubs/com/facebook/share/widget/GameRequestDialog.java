/* Stand-in for the Facebook SDK's GameRequestDialog: sends the request through com.facebook.FacebookActivity, which
 * adds it to the stand-in graph; the result (the request id) comes back under the request code given to
 * registerCallback (see FacebookDialogBase). */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;

public final class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {

    public GameRequestDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected Intent request(GameRequestContent content) {
        Intent intent = FacebookActivity.intent(activity, FacebookActivity.ACTION_GAME_REQUEST)
                .putExtra(FacebookActivity.EXTRA_MESSAGE, content.getMessage());
        if (content.getRecipients() != null) {
            intent.putStringArrayListExtra(FacebookActivity.EXTRA_RECIPIENTS, new ArrayList<>(content.getRecipients()));
        }
        return intent;
    }

    @Override
    protected Result result(Intent data) {
        return new Result(data.getStringExtra(FacebookActivity.EXTRA_REQUEST_ID));
    }

    public static final class Result {
        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }
}
