/*
 * Shows the sign-in choices: a guest fast login, Facebook, Google, and a separate account-login
 * screen. The first three are refused with a toast until the protocol checkbox is ticked, either
 * directly or by confirming the ProtocolDialog. Every request reports to mApiCallBack. A platform
 * authorization success becomes a signed third-party login request, a guest success is first shown
 * in a dialog, and any other login success ends the activity with the LoginResult. isFastLogin,
 * set by fastLogin, is what separates the guest success from the others.
 */
package com.velvonex.sdk.ui.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.sdk.R;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.framework.configuration.ActionClassConfiguration;
import com.velvonex.sdk.iapi.account.ILogin;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.ui.base.BaseActivity;
import com.velvonex.sdk.ui.widget.ProtocolDialog;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.TimeUtil;
import com.velvonex.sdk.utils.UIUtil;
import com.velvonex.sdk.utils.UrlParmasUtil;

public class AccountIndexActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private ProgressDialog mDialog;
    private ImageView mFastLogin;
    private ImageView mFacebookLogin;
    private ImageView mGoogleLogin;
    private ImageView mAccountLogin;
    /**
     * Handler returned for a Facebook or Google login, kept so onActivityResult can pass the
     * sign-in screen's result to it; it stays null until one of those is tapped.
     */
    private ILogin mILogin;
    /**
     * Must be checked before fast, Facebook or Google login can start; the PROTOCOL_CONFIRM case
     * ticks it after the protocol dialog is confirmed.
     */
    private CheckBox mProtocolConfirm;
    private TextView mProtocol;

    /**
     * True from fastLogin until the next success, failure or cancel reply, so a guest success is
     * shown to the user before being returned.
     */
    private boolean isFastLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_account_index);

        initVariable();
        initView();
        initListener();

    }

    @Override
    public void initVariable() {
        mContext = this;
        mProtocol = findViewById(R.id.protocol_text);
        mProtocolConfirm = findViewById(R.id.protocol_confirm);
        mFastLogin = findViewById(R.id.fastlogin_img);
        mFacebookLogin = findViewById(R.id.facebook_img);
        mGoogleLogin = findViewById(R.id.google_img);
        mAccountLogin = findViewById(R.id.userlogin_img);
        // Built before any request can run; showMyDialog rebuilds it if it is null.
        initDialog();
    }

    @Override
    public void initListener() {
        mProtocol.setOnClickListener(this);
        mFastLogin.setOnClickListener(this);
        mFacebookLogin.setOnClickListener(this);
        mGoogleLogin.setOnClickListener(this);
        mAccountLogin.setOnClickListener(this);
    }

    @Override
    public void initView() {

    }

    @Override
    public <T> void handlerResult(int statusCode, T result) {
        // The caller receives the LoginResult as user_info and the code as status_code with
        // RESULT_OK; a result of any other type throws ClassCastException on this cast.
        LoginResult loginResult = (LoginResult) result;
        Intent intent = new Intent();
        intent.putExtra("user_info", loginResult);
        intent.putExtra("status_code", statusCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 初始化对话框
     */
    private void initDialog() {
        mDialog = new ProgressDialog(this);
        mDialog.setIndeterminate(true);
        // Not cancelable, so it stays up until hideMyDialog dismisses it.
        mDialog.setCancelable(false);
    }

    /**
     * 显示协议
     */
    private void showProtocol() {
        // The dialog is given mApiCallBack, whose PROTOCOL_CONFIRM case ticks the checkbox.
        ProtocolDialog protocolDialog = new ProtocolDialog(this, mApiCallBack);
        protocolDialog.show();
    }

    /**
     * 监听器
     */
    private ApiCallBack<LoginResult> mApiCallBack = new ApiCallBack<LoginResult>() {

        @Override
        public void onFinished(int statusCode, LoginResult result) {
            Log.d("AccountIndexActivity mApiCallBack, statusCode = " + statusCode + ", loginResult = " + result);
            switch (statusCode) {

                // 成功
                case Constants.StatusCode.LOGIN_SUCCESS:
                    hideMyDialog();
                    // After a guest login the result is held until the user taps enter-game in the
                    // dialog; other successes return at once. A failed login clears the flag too.
                    if (isFastLogin) {
                        // The result dialog is shown first and handlerResult runs only when
                        // enter_game is tapped. The flag is cleared right away, so a later login
                        // returns directly.
                        showFastLoginResult(result);
                        isFastLogin = false;
                    } else {
                        handlerResult(statusCode, result);
                    }
                    break;

                // 失败
                case Constants.StatusCode.LOGIN_FAIL:
                    hideMyDialog();
                    isFastLogin = false;
                    UIUtil.showShortToast(mContext, result.getMessage());
                    break;

                // 出错
                case Constants.StatusCode.LOGIN_CANCEL:
                    hideMyDialog();
                    isFastLogin = false;
                    UIUtil.showShortToast(mContext, result.getMessage());
                    break;

                // Facebook 授权成功，进行登陆
                case Constants.StatusCode.FACEBOOK_LOGIN_SUCCESS:
                    // Facebook and Google successes turn the authorization into a signed login
                    // request; their failures re-enter this callback as LOGIN_FAIL.
                    otherPlatformLogin(result, 2);
                    break;

                // Facebook 授权失败
                case Constants.StatusCode.FACEBOOK_LOGIN_FAIL:
                    mApiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL, result);
                    break;

                // Google 授权成功，进行登陆
                case Constants.StatusCode.GOOGLE_LOGIN_SUCCESS:
                    otherPlatformLogin(result, 3);
                    break;

                // Google 授权失败
                case Constants.StatusCode.GOOGLE_LOGIN_FAIL:
                    mApiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL, result);
                    break;

                // 注册失败
                case Constants.StatusCode.REGIST_FAIL:
                    // Registration failure logs the whole result and shows the message as a long
                    // toast; the screen stays open.
                    hideMyDialog();
                    Log.e("AccountIndexActivity receive register fail callback, the error msg is " + result.toString());
                    UIUtil.showLongToast(mContext, result.getMessage());
                    break;

                // 协议已确认
                case Constants.StatusCode.PROTOCOL_CONFIRM:
                    // Ticking the box here lets the gated login buttons proceed on the next tap.
                    mProtocolConfirm.setChecked(true);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 登陆第三方平台，Facebook 或者 Google
     * @param loginResult
     * @param type 2 为Facebook，3为Google
     */
    private void otherPlatformLogin(LoginResult loginResult, int type) {
        Bundle bundle = new Bundle();
        // Facebook sends its open id as nick name, user name and open id alike, while Google sends
        // the nick name, user name and open id from its own result.
        if (type == 2) {
            Log.d("facebook login request");
            bundle.putString("nick_name", loginResult.getUserInfo().getOpenId());
            bundle.putString("user_name", loginResult.getUserInfo().getOpenId());
            bundle.putString("open_id", loginResult.getUserInfo().getOpenId());
            bundle.putString("platform","2");
            bundle.putInt("user_type", Constants.UserType.FACEBOOK);
        } else if (type == 3) {
            Log.d("google login request");
            bundle.putString("nick_name", loginResult.getUserInfo().getNickName());
            bundle.putString("user_name", loginResult.getUserInfo().getUserName());
            bundle.putString("open_id", loginResult.getUserInfo().getOpenId());
            bundle.putString("platform","3");
            bundle.putInt("user_type", Constants.UserType.GOOGLE);
        }
        bundle.putString("time", "" + TimeUtil.unixTime());
        bundle.putString("jh_app_id", SdkInfo.newInstance(mContext).getAppId());
        bundle.putString("jh_channel", SdkInfo.newInstance(mContext).getChannelId());
        // The signature is taken from the bundle once all fields are in it; the dialog then stays
        // up until mApiCallBack hides it.
        bundle.putString("sign", UrlParmasUtil.getOtherPlatformRegistSign(bundle));
        showMyDialog(R.string.velvonex_login_process);
        ActionClassConfiguration.newInstance().getAccountAction().otherPlatformLogin(mContext, bundle, mApiCallBack);
    }

    /**
     * 显示快速登陆成功弹出的提示框对话框
     * 点击进入游戏
     * @param loginResult
     */
    private void showFastLoginResult(final LoginResult loginResult) {
        // The dialog cannot be cancelled, so enter_game is the only way on. Tapping it dismisses
        // the dialog and returns the guest login through handlerResult, which closes the activity.
        final Dialog resultDialog = new Dialog(mContext, R.style.velvonex_fast_login_success_dialog_style);

        View view = LayoutInflater.from(mContext).inflate(R.layout.velvonex_fast_login_success_dialog, null);
        Button button = view.findViewById(R.id.enter_game);
        TextView textView = view.findViewById(R.id.result_msg);
        // The layout's own text is the format string, and the new guest user name fills its
        // placeholder.
        textView.setText(String.format(textView.getText().toString(), loginResult.getUserInfo().getUserName()));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultDialog.dismiss();
                handlerResult(Constants.StatusCode.LOGIN_SUCCESS, loginResult);
            }
        });

        resultDialog.setContentView(view);
        resultDialog.setCancelable(false);
        resultDialog.show();
    }

    /**
     * 游客登陆（快速登陆）
     */
    private void fastLogin() {
        // Without the ticked box, only a toast is shown and no request is sent.
        if (!mProtocolConfirm.isChecked()) {
            UIUtil.showLongToast(mContext, R.string.velvonex_protocol_confirm_first);
        } else {
            //fast regist work, auto register account and auto login
            isFastLogin = true;
            // With isFastLogin now true, the success reply goes to showFastLoginResult. The
            // request carries only time, app id, channel and signature, with no user name.
            showMyDialog(R.string.velvonex_regist_process);
            Bundle bundle = new Bundle();
            bundle.putString("time", "" + TimeUtil.unixTime());
            bundle.putString("jh_app_id", SdkInfo.newInstance(this).getAppId());
            bundle.putString("jh_channel", SdkInfo.newInstance(this).getChannelId());
            bundle.putString("sign", UrlParmasUtil.getGuestLoginSign(bundle));
            ActionClassConfiguration.newInstance().getAccountAction().guestLogin(this, bundle, mApiCallBack);
        }
    }

    /**
     * 显示对话框
     * @param id
     */
    @Override
    public void showMyDialog(int id) {
        // Skipped once the activity is finishing; otherwise the existing dialog is reused and only
        // its message changes.
        if (!isFinishing()) {
            if (mDialog == null) {
                initDialog();
            }
            mDialog.setMessage(getString(id));
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }

    }

    /**
     * 隐藏对话框
     */
    @Override
    public void hideMyDialog() {
        if (!isFinishing() && mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.protocol_text) {
            showProtocol();
        } else if (id == R.id.fastlogin_img) {
            fastLogin();
        } else if (id == R.id.facebook_img) {
            // Facebook and Google use the same checkbox gate as fastLogin; AccountLoginActivity
            // below opens without it.
            if (!mProtocolConfirm.isChecked()) {
                UIUtil.showLongToast(mContext, R.string.velvonex_protocol_confirm_first);
            } else {
                mILogin = ActionClassConfiguration.newInstance().getAccountAction()
                        .login(this, null, Constants.LoginType.FACEBOOK, mApiCallBack);
            }
        } else if (id == R.id.google_img) {
            if (!mProtocolConfirm.isChecked()) {
                UIUtil.showLongToast(mContext, R.string.velvonex_protocol_confirm_first);
            } else {
                mILogin = ActionClassConfiguration.newInstance().getAccountAction()
                        .login(this, null, Constants.LoginType.GOOGLE, mApiCallBack);
            }
        } else if (id == R.id.userlogin_img) {
            startActivity(AccountLoginActivity.class, new Bundle());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded only after a Facebook or Google login has stored a handler.
        if (mILogin != null) {
            mILogin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 and 0 removes the close animation.
        overridePendingTransition(0, 0);
    }
}
