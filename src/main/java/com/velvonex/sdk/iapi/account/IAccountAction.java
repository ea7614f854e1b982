/*
 * Account operations an action class supplies: binding other platforms or email, several login
 * routes, registration, verification codes, password change and account switching. Most take their
 * inputs as a Bundle of options and report the outcome asynchronously through an ApiCallBack of
 * LoginResult.
 */
package com.velvonex.sdk.iapi.account;

import android.content.Context;
import android.os.Bundle;

import com.velvonex.sdk.iapi.IAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;

public interface IAccountAction extends IAction {

    void checkBindPlatform(Context context, Bundle options,
                           ApiCallBack<LoginResult> apiCallBack);

    void bindOtherPlatform(Context context, Bundle options,
                           ApiCallBack<LoginResult> apiCallBack);

    void bindEmail(Context context, Bundle options,
                   ApiCallBack<LoginResult> apiCallBack);

    void otherPlatformLogin(Context context, Bundle options,
                            ApiCallBack<LoginResult> apiCallBack);

    void invokeLoginUI(Context context, ApiCallBack<LoginResult> apiCallBack);

    void requestVerificationCode(Context context, Bundle options,
                                 ApiCallBack<LoginResult> apiCallBack);

    void register(Context context, Bundle options,
                  ApiCallBack<LoginResult> apiCallBack);

    void changePassword(Context context, Bundle options,
                        ApiCallBack<LoginResult> apiCallBack);

    void switchAccount(Context context);

    void guestLogin(Context context, Bundle options,
                    ApiCallBack<LoginResult> apiCallBack);

    /**
     * Unlike the other login methods, this one returns an ILogin for the given platform code,
     * which the caller can keep and forward activity results to.
     */
    ILogin login(Context context, Bundle options, int platform,
                 ApiCallBack<LoginResult> apiCallBack);

    int getUserType(Context context);
}
