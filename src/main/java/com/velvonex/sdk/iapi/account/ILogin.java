/*
 * One login route with three entry points that differ in what they start from (a Context, nothing,
 * or a support Fragment), plus onActivityResult, through which activity results are passed in.
 */
package com.velvonex.sdk.iapi.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;

public interface ILogin {

    void login(Context context, Bundle options,
               ApiCallBack<LoginResult> apiCallBack);

    void login(Bundle options, ApiCallBack<LoginResult> apiCallBack);

    void login(Fragment fragment, Bundle options,
               ApiCallBack<LoginResult> apiCallBack);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
