/*
 * Runs Facebook social features for the game: app invites, link sharing, game requests to friends,
 * listing invitable friends, finding who invited the player, and Like dialog results. A single
 * process-wide instance from getInstance holds the game Activity set by setGameContext and one
 * CallbackManager made by initFacebook. It also holds the request id read from the launch intent
 * and the dialog last shown. Every dialog registers under FACEBOOK_SOCIAL_REQUEST_CODE, so the
 * host must pass results to onActivityResult (after checking isHandleActivityResult) for dialog
 * callbacks to run. getTargetUrlFromInboundIntent stores the request id that a later getInviterUid
 * call reads first.
 */
package com.velvonex.sdk.facebooksocial.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.velvonex.sdk.common.ErrorInfo;
import com.velvonex.sdk.facebooksocial.R;
import com.velvonex.sdk.facebooksocial.event.EventMessage;
import com.velvonex.sdk.facebooksocial.event.EventObservable;
import com.velvonex.sdk.facebooksocial.util.Log;
import com.velvonex.sdk.facebooksocial.wiget.RootViewDialog;
import com.velvonex.sdk.framework.business.bean.RoleInfo;
import com.velvonex.sdk.framework.business.http.VelvonexHttpHelper;
import com.velvonex.sdk.framework.business.login.AccountManager;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.iapi.social.IFacebookSocialAction;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: Facebook业务实现类
 */
public class FacebookSocialAction implements IFacebookSocialAction {

    /**
     * Sole instance, created lazily by getInstance; it holds all the state below except mContext.
     */
    private static FacebookSocialAction mInstance;

    /**
     * Game context set by setGameContext; static, so it is shared across all users of the class.
     * invite, share, inviteFriend and getTargetUrlFromInboundIntent cast it to Activity, so it
     * must be an Activity before they run.
     */
    private static Context mContext;
    /**
     * Dialog made by the latest showFacebookSocialDialog call; onActivityResult hands it login
     * results and like or unlike notices, so it must exist before those results arrive.
     */
    private RootViewDialog mRootViewDialog;

    /**
     * Request code that every dialog here registers with; onActivityResult forwards results
     * carrying it to mCallbackManager, which dispatches to whichever dialog callback is
     * registered.
     */
    public final static int FACEBOOK_SOCIAL_REQUEST_CODE = 1;
    // Facebook 请求 id
    private String requestId;

    /**
     * Created once in initFacebook and reused by all dialogs, so forwarding one result reaches the
     * callbacks registered by invite, share and inviteFriend.
     */
    private CallbackManager mCallbackManager;

    /**
     * Role passed to the latest showFacebookSocialDialog call.
     */
    private RoleInfo mRoleInfo;

    /**
     * Private so the object is obtained only through getInstance.
     */
    private FacebookSocialAction() {}

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static FacebookSocialAction getInstance() {
        if (mInstance == null) {
            mInstance = new FacebookSocialAction();
        }
        return mInstance;
    }

    /**
     * Runs before any dialog is built. It initializes the Facebook SDK with mContext only when
     * that has not been done, and creates mCallbackManager only when it is null, so repeated calls
     * keep the same manager and its registered callbacks.
     */
    private void initFacebook() {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(mContext);
        }
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }
    }

    @Override
    public void invite(String appLinkUrl, final String previewImageUrl) {
        // When the invite dialog cannot be shown, the call only logs; this method takes no
        // callback, so the caller learns nothing in either case.
        if (AppInviteDialog.canShow()) {
            Log.d("FacebookSocialAction invite");
            initFacebook();
            AppInviteContent.Builder shareBuilder = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl);
            // The preview image is optional; null and "" are both skipped.
            if (previewImageUrl != null && !previewImageUrl.equals("")) {
                // 设置显示的封面内容
                shareBuilder.setPreviewImageUrl(previewImageUrl);
            }
            AppInviteDialog appInviteDialog = new AppInviteDialog((Activity) mContext);
            // Results arrive through onActivityResult with FACEBOOK_SOCIAL_REQUEST_CODE; each
            // outcome is only logged.
            appInviteDialog.registerCallback(mCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
                        @Override
                        public void onSuccess(AppInviteDialog.Result result) {
                            Log.d("FacebookSocialAction invite onSuccess");
                        }

                        @Override
                        public void onCancel() {
                            Log.d("FacebookSocialAction invite onCancel");
                        }

                        @Override
                        public void onError(FacebookException e) {
                            Log.d("FacebookSocialAction invite onError:" + e.getMessage());
                        }
                    },
                    FACEBOOK_SOCIAL_REQUEST_CODE);
            appInviteDialog.show(shareBuilder.build());
        } else {
            Log.d("FacebookSocialAction AppInviteDialog can not show");
        }
    }

    @Override
    public void share(String contentTitle, String contentUrl, String contentDesc, String imageUrl, final ApiCallBack<FacebookResult> apiCallBack) {
        // Rejects a missing link before touching the SDK. For null or "", the caller gets
        // FACEBOOK_SHARE_FAIL with an error message, and the method returns without showing
        // anything.
        if (contentUrl == null || contentUrl.equals("")) {
            apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_FAIL, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo("contentUrl 不能为空"))));
            return;
        }
        // If the dialog cannot present link content, the caller gets FACEBOOK_SHARE_FAIL with a
        // null result, unlike the empty-URL case, which carries a message.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            initFacebook();
            ShareDialog shareDialog = new ShareDialog((Activity) mContext);
            // The callback is registered before show so that the result delivered through
            // onActivityResult finds it. Success and cancel report null results, while errors
            // report the exception text.
            shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            Log.d("FacebookSocialAction share onSuccess");
                            apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_SUCCESS, null);
                        }

                        @Override
                        public void onCancel() {
                            Log.d("FacebookSocialAction share onCancel");
                            apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_CANCEL, null);
                        }

                        @Override
                        public void onError(FacebookException e) {
                            e.printStackTrace();
                            Log.d("FacebookSocialAction share onError");
                            apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_FAIL, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo("share error: " + e.toString()))));
                        }
                    },
                    FACEBOOK_SOCIAL_REQUEST_CODE);
            // Only the URL is required. Title, description and image are set only when non-null
            // and non-empty; for example, share(null, url, "", img, cb) sets just the URL and the
            // image.
            ShareLinkContent.Builder shareBuilder = new ShareLinkContent.Builder();
            shareBuilder.setContentUrl(Uri.parse(contentUrl));
            if (contentTitle != null && !contentTitle.equals("")) {
                shareBuilder.setContentTitle(contentTitle);
            }
            if (contentDesc != null && !contentDesc.equals("")) {
                // 内容描述
                shareBuilder.setContentDescription(contentDesc);
            }
            if (imageUrl != null && !imageUrl.equals("")) {
                // 设置显示的封面内容
                shareBuilder.setImageUrl(Uri.parse(imageUrl));
            }
            shareDialog.show(shareBuilder.build());
        } else {
            Log.d("FacebookSocialAction ShareDialog can not show");
            apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_SHARE_FAIL, null);
        }
    }

    @Override
    public void getInvitableFriends(final ApiCallBack<FacebookResult> apiCallBack) {
        // verifyUser only checks that a current access token exists; its "pass" and "msg" entries
        // drive both branches.
        HashMap<String, Object> result = verifyUser();
        boolean pass = (boolean) result.get("pass");
        if (pass) {
            // Graph GET on /me/invitable_friends with the current token; the callback runs when
            // the async request finishes, after this method has returned.
            GraphRequest mGraphRequest = GraphRequest.newGraphPathRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/me/invitable_friends",
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            Log.d("FacebookSocialAction getInvitableFriends onCompleted");
                            // A non-null JSON body goes to the caller unchanged as the success
                            // payload; a null body becomes GET_INVITABLE_FRIENDS_FAIL.
                            if (response.getJSONObject() != null) {
                                Log.d("response.getJSONObject() = " + response.getJSONObject().toString());
                                apiCallBack.onFinished(Constants.StatusCode.GET_INVITABLE_FRIENDS_SUCCESS, new FacebookResult(response.getJSONObject()));
                            } else {
                                Log.d("FacebookSocialAction getInvitableFriends response data is null");
                                apiCallBack.onFinished(Constants.StatusCode.GET_INVITABLE_FRIENDS_FAIL, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo("response data is null"))));
                            }
                        }
                    });
            mGraphRequest.executeAsync();
        } else {
            // 登录失效
            Log.d("FacebookSocialAction getInvitableFriends fail, msg = " + result.get("msg"));
            // Without a token, the failure carries verifyUser's message.
            apiCallBack.onFinished(Constants.StatusCode.GET_INVITABLE_FRIENDS_FAIL, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo((String) result.get("msg")))));
        }
    }

    @Override
    public void inviteFriend(String title, String message, ArrayList<String> inviteTokens, final ApiCallBack<FacebookResult> apiCallBack) {
        HashMap<String, Object> result = verifyUser();
        // Codes for this method: 308 is success with the requestId, 310 is cancel, and 309 covers
        // every failure, including not logged in.
        boolean pass = (boolean) result.get("pass");
        if (pass) {
            // Needed because this path builds a dialog and registers on mCallbackManager.
            initFacebook();
            GameRequestDialog gameRequestDialog = new GameRequestDialog((Activity) mContext);
            gameRequestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                        @Override
                        public void onSuccess(GameRequestDialog.Result result) {
                            Log.d("facebookSocialAction gameRequest onSuccess, requestId = " + result.getRequestId());
                            try {
                                // The returned id is wrapped as {"requestId": id}; if building
                                // that object throws JSONException, the caller gets
                                // INVITE_FRIEND_FAIL with "parse data fail" instead.
                                apiCallBack.onFinished(Constants.StatusCode.INVITE_FRIEND_SUCCESS, new FacebookResult(new JSONObject().put("requestId", result.getRequestId())));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // parse fail
                                apiCallBack.onFinished(Constants.StatusCode.INVITE_FRIEND_FAIL, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo("parse data fail"))));
                            }
                        }

                        @Override
                        public void onCancel() {
                            Log.d("facebookSocialAction gameRequest onCancel");
                            // Cancel reports a FacebookResult holding error info, whereas share
                            // passes null on cancel.
                            apiCallBack.onFinished(Constants.StatusCode.INVITE_FRIEND_CANCEL, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo("invite friend onCancel"))));
                        }

                        @Override
                        public void onError(FacebookException error) {
                            Log.d("facebookSocialAction gameRequest onError : " + error.toString());
                            apiCallBack.onFinished(Constants.StatusCode.INVITE_FRIEND_FAIL, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo("invite friend error: " + error.toString()))));
                        }
                    },
                    FACEBOOK_SOCIAL_REQUEST_CODE);
            // Title, message and recipient tokens go in as given, without the empty-value checks
            // that share applies.
            GameRequestContent content = new GameRequestContent.Builder()
                    .setTitle(title)
                    .setMessage(message)
                    .setRecipients(inviteTokens)
                    .build();
            gameRequestDialog.show(content);
        } else {
            // 必须使用Facebook账号登录
            Log.d("FacebookSocialAction inviteFriend fail, msg = " + result.get("msg"));
            apiCallBack.onFinished(Constants.StatusCode.INVITE_FRIEND_FAIL, new FacebookResult(ErrorInfo.errorInfoToJsonObject(new ErrorInfo((String) result.get("msg")))));
        }
    }

    @Override
    public void getTargetUrlFromInboundIntent() {
        // initFacebook runs first. The target URL is read from the Activity's own launch intent,
        // so a URL is found only when that intent came through an app link.
        initFacebook();
        Uri uri = AppLinks.getTargetUrlFromInboundIntent(mContext, ((Activity) mContext).getIntent());
        if (uri != null) {
            Log.d("FacebookSocialAction getTargetUrlFromInboundIntent targetUrl = " + uri.toString());

            // request_ids may hold several comma-separated ids, and only the first is kept; for
            // example, "111,222" stores "111". Without the parameter, requestId keeps whatever
            // value it had before.
            String requestIdParam = uri.getQueryParameter("request_ids");
            Log.d("requestIdParam = " + requestIdParam);
            if (requestIdParam != null) {
                String[] requestIdArray = requestIdParam.split(",");
                requestId = requestIdArray[0];
                com.velvonex.sdk.utils.Log.i("Request id: " + requestId);
            }

        } else {
            Log.d("FacebookSocialAction getTargetUrlFromInboundIntent uri is null");
        }
    }

    @Override
    public void getInviterUid(final RoleInfo roleInfo) {
        HashMap<String, Object> result = verifyUser();
        boolean pass = (boolean) result.get("pass");
        if (pass) {
            // With an id stored from an inbound link, that request is fetched directly. Otherwise
            // the player's pending requests are listed and the first one is used.
            if (requestId != null) {
                GraphRequest request = GraphRequest.newGraphPathRequest(
                        AccessToken.getCurrentAccessToken(),
                        requestId,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                Log.d("FacebookSocialAction getInviterUid onCompleted");
                                if (response.getJSONObject() != null) {
                                    JSONObject object = response.getJSONObject();
                                    String fromUid = null;
                                    String toUid = null;
                                    Log.d("response.getJSONObject() = " + response.getJSONObject());
                                    try {
                                        // Both from.id and to.id must be present. A missing key
                                        // throws JSONException, which is printed, and both the
                                        // delete and the upload are skipped.
                                        fromUid = object.getJSONObject("from").getString("id");
                                        toUid = object.getJSONObject("to").getString("id");
                                        // The request is deleted as "/<requestId>_<toUid>" and the
                                        // stored id is cleared, so a later call falls back to
                                        // /me/apprequests rather than reading the same request
                                        // again.
                                        deleteRequestId(requestId, toUid);
                                        requestId = null;

                                        // Posts the inviter and invitee ids, the game account uid
                                        // and the given role through sendFacebookInviteInfo;
                                        // roleInfo is final so this async callback can read it.
                                        Bundle params = new Bundle();
                                        params.putString("from_open_id", fromUid);
                                        params.putString("to_open_id", toUid);
                                        params.putString("user_id", AccountManager.newInstance(mContext).getUser().getUid());
                                        params.putString("role_id", roleInfo.getRoleId());
                                        params.putString("role_name", roleInfo.getRoleName());
                                        params.putString("server_id", roleInfo.getServerId());
                                        VelvonexHttpHelper.sendFacebookInviteInfo(mContext, params);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Log.d("FacebookSocialAction getInviterUid response data is null");
                                }
                            }
                        });
                // Returns at once; the delete and the upload happen later inside onCompleted.
                request.executeAsync();
            } else {
                Log.d("FacebookSocialAction getInviterUid requestId is null");
                GraphRequest request = GraphRequest.newGraphPathRequest(
                        AccessToken.getCurrentAccessToken(),
                        "/me/apprequests",
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                Log.d("FacebookSocialAction getInviterUid getAllRequests onCompleted");
                                if (response.getJSONObject() != null) {
                                    JSONObject result = response.getJSONObject();
                                    String fromUid = null;
                                    String toUid = null;
                                    Log.d("response.getJSONObject() = " + result);
                                    try {
                                        // Only data[0] is used; an empty array sends nothing and
                                        // deletes nothing.
                                        JSONArray array = result.getJSONArray("data");
                                        if (array.length() > 0) {
                                            JSONObject object = array.getJSONObject(0);
                                            fromUid = object.getJSONObject("from").getString("id");
                                            toUid = object.getJSONObject("to").getString("id");
                                            // This id has the form "<request>_<user>", for example
                                            // "111_222". It is split at "_" into "111" and "222"
                                            // so deleteRequestId can rebuild "/111_222".
                                            String requestId = object.getString("id");

                                            deleteRequestId(requestId.split("_")[0], requestId.split("_")[1]);

                                            Bundle params = new Bundle();
                                            params.putString("from_open_id", fromUid);
                                            params.putString("to_open_id", toUid);
                                            params.putString("user_id", AccountManager.newInstance(mContext).getUser().getUid());
                                            params.putString("role_id", roleInfo.getRoleId());
                                            params.putString("role_name", roleInfo.getRoleName());
                                            params.putString("server_id", roleInfo.getServerId());
                                            VelvonexHttpHelper.sendFacebookInviteInfo(mContext, params);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Log.d("FacebookSocialAction getInviterUid getAllRequests response data is null");
                                }
                            }
                        });
                request.executeAsync();
            }
        } else {
            // Without a token, nothing is fetched or sent; with no callback parameter, the caller
            // is not told.
            Log.d("FacebookSocialAction getInviterUid fail, msg = " + result.get("msg"));
        }
    }

    /**
     * 删除指定的Facebook游戏请求
     *
     * @param requestId   Facebook请求id第一部分
     * @param facebookUid Facebook用户uid
     */
    @Override
    public void deleteRequestId(String requestId, String facebookUid) {
        // Empty parameters, because the DELETE target lies wholly in the path.
        Bundle params = new Bundle();

        // Graph DELETE on "/" + requestId + "_" + facebookUid with the current token; for example,
        // ("111", "222") deletes "/111_222". The outcome is only logged.
        GraphRequest requestDelete = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/" + requestId + "_" + facebookUid,
                params,
                HttpMethod.DELETE,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        Log.d("FacebookSocialAction deleteRequestId onCompleted, response = " + response);
                    }
                }
        );
        requestDelete.executeAsync();
    }

    @Override
    public void showFacebookSocialDialog(RoleInfo roleInfo, ApiCallBack<FacebookResult> apiCallBack) {
        // Each call builds a new dialog and replaces mRootViewDialog, so later login and like
        // results go to the most recent one.
        mRoleInfo = roleInfo;
        mRootViewDialog = new RootViewDialog(mContext);
        mRootViewDialog.setRoleInfo(roleInfo);
        mRootViewDialog.setApiCallBack(apiCallBack);

        mRootViewDialog.show();
    }

    /**
     * 校验Facebook用户是否登录
     */
    private HashMap<String, Object> verifyUser() {
        // Callers unbox "pass" as a Boolean; "msg" holds the failure text, or "" when a token
        // exists.
        HashMap<String, Object> result = new HashMap<>();
        if (AccessToken.getCurrentAccessToken() == null) {
            // 未登录
            result.put("pass", false);
            result.put("msg", "facebook account no login");
        } else {
            result.put("pass", true);
            result.put("msg", "");
        }
        Log.d("FacebookSocialAction verifyUser result = " + result.toString());
        return result;
    }

    @Override
    public void setGameContext(Context context) {
        // Set this before the other calls; initFacebook, the dialogs and the AccountManager
        // lookups all read this field.
        mContext = context;
    }

    @Override
    public Context getGameContext() {
        return mContext;
    }

    @Override
    public int getActionRequestCode() {
        // Hosts can compare result codes against this value to route results here.
        return FACEBOOK_SOCIAL_REQUEST_CODE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes by request code: dialog results go to the shared CallbackManager, Facebook login
        // results go to the current dialog's login handler, and Like dialog results are handled
        // below.
        if (requestCode == FacebookSocialAction.FACEBOOK_SOCIAL_REQUEST_CODE) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            mRootViewDialog.getLogin().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == CallbackManagerImpl.RequestCodeOffset.Like.toRequestCode()
                && resultCode == Activity.RESULT_OK
                && "com.facebook.platform.action.request.LIKE_DIALOG".equals(data
                .getStringExtra("com.facebook.platform.protocol.PROTOCOL_ACTION"))) {
            // The Like branch is entered only for RESULT_OK with the Like dialog protocol action;
            // only then are the protocol result arguments read.
            final Bundle extras = data.getExtras().getBundle("com.facebook.platform.protocol.RESULT_ARGS");
            if (extras != null) {
                Log.d("completionGesture = " + extras.getString("completionGesture"));
                String completionGesture = extras.getString("completionGesture");//"like" "cancel" "unlike"
                // Every event carries the context plus the game account's uid and name from
                // AccountManager.
                HashMap<String, Object> eventMap = new HashMap<>();
                eventMap.put("context", mContext);
                eventMap.put("user_id", AccountManager.newInstance(mContext).getUser().getUid());
                eventMap.put("user_name", AccountManager.newInstance(mContext).getUser().getName());
                // Gestures map to event 10 for like, 12 for cancel and 11 for unlike. Only like
                // and unlike also notify mRootViewDialog, and only like shows a toast. Any other
                // gesture does nothing.
                if ("like".equals(completionGesture)) {
                    EventObservable.getInstance().notifyObservers(new EventMessage(10, eventMap));
                    mRootViewDialog.notifyFacebookActivity("like");
                    UIUtil.showLongToast(mContext, R.string.velvonex_facebook_like_success);
                } else if ("cancel".equals(completionGesture)) {
                    // 取消，点击空白处
                    EventObservable.getInstance().notifyObservers(new EventMessage(12, eventMap));
                } else if ("unlike".equals(completionGesture)) {
                    EventObservable.getInstance().notifyObservers(new EventMessage(11, eventMap));
                    mRootViewDialog.notifyFacebookActivity("cancel_like");
                }
            }

        }
    }

    @Override
    public boolean isHandleActivityResult(int requestCode) {
        // Logs the result of the same test the return performs.
        Log.d("FacebookSocialAction isHandleActivityResult: " +
                (requestCode == FacebookSocialAction.FACEBOOK_SOCIAL_REQUEST_CODE
                        || requestCode == 1000
                        || requestCode == CallbackManagerImpl.RequestCodeOffset.Like.toRequestCode()
                        || requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()));
        // Accepts FACEBOOK_SOCIAL_REQUEST_CODE, 1000, and the SDK's Like and Login codes;
        // onActivityResult has branches for each of these except 1000.
        return requestCode == FacebookSocialAction.FACEBOOK_SOCIAL_REQUEST_CODE
                || requestCode == 1000
                || requestCode == CallbackManagerImpl.RequestCodeOffset.Like.toRequestCode()
                || requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
    }
}
