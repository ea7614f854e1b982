/*
 * Handles the account side of the SDK. invokeLoginUI opens either the first-time login screen or
 * the auto-login screen, depending on whether AccountManager holds saved user info, and starts it
 * for result under ACCOUNT_REQUEST_CODE. When the result returns through onActivityResult,
 * handlerResult broadcasts ON_LOGIN_SUCCESS on success, then passes the status and LoginResult to
 * the callback kept from invokeLoginUI. Guest login reuses saved credentials through the normal
 * login path when they exist. The remaining account operations hand their Bundle and callback to
 * VelvonexHttpHelper.
 */
package com.velvonex.sdk.framework.business.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.common.UserInfo;
import com.velvonex.sdk.framework.business.http.VelvonexHttpHelper;
import com.velvonex.sdk.framework.business.login.AccountManager;
import com.velvonex.sdk.framework.business.login.LoginFactory;
import com.velvonex.sdk.facebooksocial.event.EventMessage;
import com.velvonex.sdk.framework.business.observer.ObserverManager;
import com.velvonex.sdk.iapi.account.IAccountAction;
import com.velvonex.sdk.iapi.account.ILogin;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.ui.account.AccountAutoLoginActivity;
import com.velvonex.sdk.ui.account.AccountIndexActivity;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;

/**
 * 账户管理
 */

public class AccountAction implements IAccountAction{

    /**
     * Must differ from every other action's code (exit uses 1002), because VelvonexSDK routes
     * results by request code alone.
     */
    public  static final int ACCOUNT_REQUEST_CODE = 1000; //账户界面回调码

    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static AccountAction instance;
    /**
     * Holds only the most recent invokeLoginUI callback; a second call before the first result
     * arrives replaces it, so only the later caller is answered.
     */
    private ApiCallBack<LoginResult> mLoginCallBack;

    private Context mGameContext;

    @Override
    public void setGameContext(Context context) {
        // Only the first non-null context is kept; later calls, such as from a retried init, leave
        // it unchanged.
        if (mGameContext == null) {
            mGameContext = context;
        }
    }

    public static IAccountAction getInstance() {
        if (instance == null) {
            instance = new AccountAction();
        }
        return instance;
    }

    @Override
    public Context getGameContext() {
        return mGameContext;
    }

    /**
     * 登录界面
     *  @param context      游戏上下文信息
     * @param apiCallBack   登录回调
     */
    @Override
    public void invokeLoginUI(Context context, ApiCallBack<LoginResult> apiCallBack) {
        this.mLoginCallBack = apiCallBack;
        AccountManager manager = AccountManager.newInstance(context);
        // The saved user info picks the screen: none opens AccountIndexActivity, otherwise
        // AccountAutoLoginActivity. Both are started for result under ACCOUNT_REQUEST_CODE with an
        // empty action_params Bundle and no transition animation, from the context cast to
        // Activity.
        if (manager.getUserInfo() == null) { //没有上次登录的记录
            Intent intent = new Intent();
            intent.putExtra("action_params", new Bundle());
            intent.setClass(context, AccountIndexActivity.class);
            ((Activity)context).startActivityForResult(intent, ACCOUNT_REQUEST_CODE);
            ((Activity)context).overridePendingTransition(0,0);
        } else {
            Intent intent = new Intent();
            intent.putExtra("action_params", new Bundle());
            intent.setClass(context, AccountAutoLoginActivity.class);
            ((Activity)context).startActivityForResult(intent, ACCOUNT_REQUEST_CODE);
            ((Activity)context).overridePendingTransition(0,0);
        }
    }

    /**
     * 登录
     *
     * @param context       游戏上下文信息
     * @param params        登录参数信息
     * @param loginType     登录账号类型
     * @param apiCallBack   登录回调
     * @return 对应登录类型的登录实例
     */
    @Override
    public ILogin login(Context context, Bundle params, int loginType, ApiCallBack<LoginResult> apiCallBack) {
        // The concrete login comes from LoginFactory by loginType and receives the callback
        // unchanged; it is returned so the caller can keep the instance.
        ILogin iLogin = LoginFactory.getLoginInstance(loginType);
        iLogin.login(context, params, apiCallBack);
        return iLogin;
    }

    /**
     * 游客登录
     *
     * @param context       游戏上下文信息
     * @param params        登录参数信息
     * @param apiCallBack   登录回调
     */
    @Override
    public void guestLogin(Context context, Bundle params, ApiCallBack<LoginResult> apiCallBack) {

        AccountManager accountManager = AccountManager.newInstance(context);
        UserInfo savedUserInfo = accountManager.getUserInfo();//获取保存的游客账号

        // A saved account logs in again with its stored user name and password, is_md5_password
        // set to true, the app id and channel from SdkInfo, and the GUEST user type; the caller's
        // params are not used on this path.
        if (savedUserInfo != null) { //之前有过游客账号，用保存的账号登录
            Log.d(getClass().getSimpleName() + " already have guest account, use saved account to login");
            Bundle param = new Bundle();
            param.putString("user_name", savedUserInfo.getUserName());
            param.putString("password", savedUserInfo.getPassword());
            param.putString("jh_app_id", SdkInfo.newInstance(context).getAppId());
            param.putString("jh_channel", SdkInfo.newInstance(context).getChannelId());
            param.putBoolean("is_md5_password", true);
            param.putInt("user_type", Constants.UserType.GUEST);

            // Uses the VELVONEX login type through LoginFactory, the same route as any other
            // login(...) call.
            login(context, param, Constants.LoginType.VELVONEX, apiCallBack);
        } else {
            //第一次游客登录，走游客登录接口
            VelvonexHttpHelper.guestLogin(context, params, apiCallBack);
        }
    }

    /**
     * 跨平台登录
     *
     * @param context       游戏上下文信息
     * @param params        登录参数信息
     * @param apiCallBack   登录回调
     */
    @Override
    public void otherPlatformLogin(Context context, Bundle params, ApiCallBack<LoginResult> apiCallBack) {
        VelvonexHttpHelper.otherPlatformLogin(context, params, apiCallBack);
    }

    /**
     * 注册
     * @param context       游戏上下文信息
     * @param params        注册参数信息
     * @param apiCallBack   注册回调
     */
    @Override
    public void register(Context context, Bundle params, ApiCallBack<LoginResult> apiCallBack) {
        VelvonexHttpHelper.regist(context, params, apiCallBack);
    }

    /**
     * 切换账号
     * @param context       游戏上下文信息
     */
    @Override
    public void switchAccount(Context context) {
        // Clears the stored login record, then the in-memory user info, then the current Facebook
        // access token through the Facebook SDK.
        AccountManager.newInstance(context).clearStoredUserInfo(); //清空之前保存的账号登录记录
        AccountManager.newInstance(context).setUserInfo(null);
        AccessToken.setCurrentAccessToken(null);//清空Facebook授权信息
    }

    /**
     * Like the other operations below, this is a pass-through: the caller's Bundle and callback go
     * to VelvonexHttpHelper unchanged.
     */
    @Override
    public void bindOtherPlatform(Context context, Bundle params, ApiCallBack<LoginResult> apiCallBack) {
        VelvonexHttpHelper.bindOtherPlatform(context, params, apiCallBack);
    }

    @Override
    public void bindEmail(Context context, Bundle params, ApiCallBack<LoginResult> apiCallBack) {
        VelvonexHttpHelper.bindEmail(context, params, apiCallBack);
    }

    @Override
    public void requestVerificationCode(Context context, Bundle params, ApiCallBack<LoginResult> apiCallBack) {
        VelvonexHttpHelper.requestVerificationCode(context, params, apiCallBack);
    }

    @Override
    public void changePassword(Context context, Bundle params, ApiCallBack<LoginResult> apiCallBack) {
        VelvonexHttpHelper.changePassword(context, params, apiCallBack);
    }

    @Override
    public void checkBindPlatform(Context context, Bundle params, ApiCallBack<LoginResult> apiCallBack) {
        VelvonexHttpHelper.checkBindPlatform(context, params, apiCallBack);
    }

    @Override
    public int getUserType(Context context) {
        return AccountManager.newInstance(context).getUserType();
    }

    /**
     * 获取该Action的回调码
     *
     * @return 返回回调码
     */
    @Override
    public int getActionRequestCode() {
        // VelvonexSDK routes results through isHandleActivityResult, which compares against the
        // same constant.
        return ACCOUNT_REQUEST_CODE;
    }

    /**
     * Activity回调方法，处理账号模块回传信息
     *
     * @param requestCode   请求码
     * @param resultCode    结果码
     * @param data          回传数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("AccountAction onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);

        // A cancelled result, or one without data, is dropped, and the login callback is not
        // called in that case.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A missing status_code reads as LOGIN_FAIL; user_info is read as a Serializable
            // LoginResult and is null if absent.
            int statusCode = data.getIntExtra(
                    "status_code", Constants.StatusCode.LOGIN_FAIL);
            LoginResult loginResult = (LoginResult) data
                    .getSerializableExtra("user_info");

            handlerResult(statusCode, loginResult);
        }
    }

    @Override
    public boolean isHandleActivityResult(int requestCode) {
        return requestCode == ACCOUNT_REQUEST_CODE;
    }

    private void handlerResult(int statusCode, LoginResult loginResult) {
        switch (statusCode) {
            // Only LOGIN_SUCCESS triggers the ON_LOGIN_SUCCESS broadcast, which goes out before
            // the callback runs; every status, success or not, then reaches the callback.
            case Constants.StatusCode.LOGIN_SUCCESS:
                // 通知登录成功
                ObserverManager.getInstance().notifyObservers(new EventMessage(Constants.EventCode.ON_LOGIN_SUCCESS,mGameContext));
                break;
            default:
                break;
        }
        // mLoginCallBack is set only by invokeLoginUI. A result arriving before any invokeLoginUI
        // call (e.g. after the process was recreated) has no callback to go to.
        if (mLoginCallBack != null) {
            mLoginCallBack.onFinished(statusCode, loginResult);
        }
    }
}
