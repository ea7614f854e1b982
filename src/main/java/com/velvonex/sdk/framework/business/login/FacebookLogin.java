/*
 * Runs a login through the Facebook SDK and reports the outcome to an ApiCallBack as a
 * LoginResult. login sets up the SDK and managers, logs out any current session and starts the
 * login flow on the given Activity. It then registers a callback that turns a success into a
 * UserInfo carrying the Facebook user id. The SDK delivers its result only after the hosting
 * Activity passes its activity results to onActivityResult on this same instance. The overloads
 * without a Context do nothing.
 */
package com.velvonex.sdk.framework.business.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.velvonex.sdk.common.UserInfo;
import com.velvonex.sdk.iapi.account.ILogin;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;

import java.util.Arrays;

public class FacebookLogin implements ILogin {

    private LoginManager mLoginManager;
    private CallbackManager mCallbackManager;
    private AccessToken mAccessToken;

    @Override
    public void login(Context context, Bundle params, final ApiCallBack<LoginResult> apiCallBack) {
        initFacebook(context);

        // A token left from an earlier session is logged out first, so the flow starts from a
        // signed-out state instead of reusing that session.
        if (mAccessToken != null) {
            mLoginManager.logOut();
        }
        mLoginManager.setDefaultAudience(DefaultAudience.FRIENDS);
        mLoginManager.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        // The context must be an Activity; anything else fails the cast with a ClassCastException.
        mLoginManager.logInWithReadPermissions((Activity) context,
                Arrays.asList("public_profile", "user_friends"));

        // result codes: 16 = facebook login success, 17 = login cancelled or failed
        mLoginManager.registerCallback(mCallbackManager,
                new FacebookCallback<com.facebook.login.LoginResult>() {
                    @Override
                    public void onSuccess(com.facebook.login.LoginResult loginResult) {
                        Log.d("facebook login success, accessToken received");
                        UserInfo userInfo = new UserInfo();
                        // Only the user id from the access token is kept; the token itself is not
                        // put into the UserInfo.
                        userInfo.setOpenId(loginResult.getAccessToken().getUserId());
                        apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_LOGIN_SUCCESS, new LoginResult(userInfo, ""));
                    }

                    @Override
                    public void onCancel() {
                        Log.d("facebook login cancel");
                        apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_LOGIN_FAIL, new LoginResult(new UserInfo(), "facebook login cancel"));
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e("facebook login error, the reason is " + error.getMessage());
                        apiCallBack.onFinished(Constants.StatusCode.FACEBOOK_LOGIN_FAIL, new LoginResult(new UserInfo(), error.getMessage()));
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must follow a login call on this instance, because mCallbackManager is created there.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void login(Bundle params, ApiCallBack<LoginResult> apiCallBack) {

    }

    /**
     * Each manager is created once and then reused, but the current access token is read again on
     * every call.
     */
    private void initFacebook(Context context) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context);
        }

        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }

        if (mLoginManager == null) {
            mLoginManager = LoginManager.getInstance();
        }

        mAccessToken = AccessToken.getCurrentAccessToken();
    }

    @Override
    public void login(Fragment fragment, Bundle params, ApiCallBack<LoginResult> apiCallBack) {

    }
}
