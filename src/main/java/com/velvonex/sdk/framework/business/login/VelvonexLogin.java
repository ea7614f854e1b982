/*
 * Passes the context, parameters and callback unchanged to the static login of the HTTP helper and
 * adds no logic of its own. The other ILogin overloads and onActivityResult are empty, so calling
 * them has no effect.
 */
package com.velvonex.sdk.framework.business.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velvonex.sdk.framework.business.http.VelvonexHttpHelper;
import com.velvonex.sdk.iapi.account.ILogin;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;

public class VelvonexLogin implements ILogin {

    @Override
    public void login(Context context, Bundle params, ApiCallBack<LoginResult> apiCallBack) {
        VelvonexHttpHelper.login(context, params, apiCallBack);
    }

    @Override
    public void login(Bundle params, ApiCallBack<LoginResult> apiCallBack) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void login(Fragment fragment, Bundle params, ApiCallBack<LoginResult> apiCallBack) {

    }
}
