/*
 * Signs a user in with Google Sign-In through the Play services GoogleApiClient and reports the
 * account as a LoginResult. login stores the calling BaseActivity and the callback in fields,
 * builds the client once, launches the sign-in intent with RC_SIGN_IN and shows a progress dialog.
 * The hosting Activity must pass its result to onActivityResult, which calls handleSignInResult to
 * hide the dialog and call back. A second login before the first completes replaces the stored
 * Activity and callback, and the client stays bound to the Activity it was built with.
 */
package com.velvonex.sdk.framework.business.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.velvonex.sdk.R;
import com.velvonex.sdk.common.UserInfo;
import com.velvonex.sdk.iapi.account.ILogin;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.ui.base.BaseActivity;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;

public class GoogleLogin implements ILogin, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code attached to the sign-in intent; onActivityResult ignores results that carry any
     * other code.
     */
    public static final int RC_SIGN_IN = 1;

    private ApiCallBack<LoginResult> mApiCallBack;

    private GoogleApiClient mGoogleApiClient;

    private BaseActivity mActivity;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void login(Bundle params, ApiCallBack<LoginResult> apiCallBack) {

    }

    @Override
    public void login(Context context, Bundle params, ApiCallBack<LoginResult> apiCallBack) {
        Log.d("GoogleLogin login");
        // The context must be a BaseActivity, which provides the progress dialog methods.
        mActivity = (BaseActivity) context;
        mApiCallBack = apiCallBack;
        initGoogle();

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
        mActivity.showMyDialog(R.string.velvonex_google_connect_process);
    }

    private void initGoogle() {
        if (mGoogleApiClient == null) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build();

            mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
    }

    // result codes: 18 = google login success, 19 = google login failed
    public void handleSignInResult(GoogleSignInResult result) {
        // The dialog is hidden first on every path. A null or failed result ends in the generic
        // failure, and a success with no account ends in a separate failure message.
        mActivity.hideMyDialog();
        if (result != null && result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct == null) {
                mApiCallBack.onFinished(Constants.StatusCode.GOOGLE_LOGIN_FAIL,
                        new LoginResult(new UserInfo(), "GoogleSignInAccount is null"));
                return;
            }
            Log.d("acct.getDisplayName() = " + acct.getDisplayName());
            Log.d("acct.getEmail() = " + acct.getEmail());
            Log.d("acct.getId() = " + acct.getId());
            UserInfo userInfo = new UserInfo();
            // The email is used as both nick name and user name, and the Google id becomes the
            // open id.
            userInfo.setNickName(acct.getEmail());
            userInfo.setUserName(acct.getEmail());
            userInfo.setOpenId(acct.getId());
            mApiCallBack.onFinished(Constants.StatusCode.GOOGLE_LOGIN_SUCCESS, new LoginResult(userInfo, ""));
        } else {
            mApiCallBack.onFinished(Constants.StatusCode.GOOGLE_LOGIN_FAIL, new LoginResult(new UserInfo(), "google login fail"));
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Uses the Activity and callback stored by the last login, so it must come after one.
        mActivity.hideMyDialog();
        Log.e("GoogleLogin onConnectionFailed : " + connectionResult.getErrorMessage());
        mApiCallBack.onFinished(Constants.StatusCode.GOOGLE_LOGIN_FAIL, new LoginResult(new UserInfo(), "google onConnectionFailed"));
    }

    @Override
    public void login(Fragment fragment, Bundle params, ApiCallBack<LoginResult> apiCallBack) {

    }
}
