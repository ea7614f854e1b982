/*
 * Shows the account that is already signed in and lets the user continue with it, switch account,
 * reset the password, or bind Facebook, Google or email to it. On each resume it asks the server
 * which platforms are bound, then sets the status labels and bind buttons from the reply. Every
 * request reports through the single mApiCallBack, and its status code picks the next step. A
 * platform authorization leads to a bind request, a bind reply leaves the screen open, and a
 * continue-game login ends the activity with the LoginResult. The bindAction flag, set before an
 * authorization starts, is what tells these two successes apart.
 */
package com.velvonex.sdk.ui.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvonex.sdk.R;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.common.UserInfo;
import com.velvonex.sdk.framework.business.login.AccountManager;
import com.velvonex.sdk.framework.business.login.BindAccountManager;
import com.velvonex.sdk.framework.configuration.ActionClassConfiguration;
import com.velvonex.sdk.iapi.account.ILogin;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.ui.base.BaseActivity;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.TimeUtil;
import com.velvonex.sdk.utils.UIUtil;
import com.velvonex.sdk.utils.UrlParmasUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进入游戏的 Activity
 */
public class AccountAutoLoginActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private ProgressDialog mDialog;
    /**
     * Account loaded from AccountManager in initVariable; its user name, password, open id, type
     * and nick name feed every request this screen builds.
     */
    private UserInfo mUserInfo;

    private TextView mSwitchAccount;
    private TextView mForgetPassword;
    private TextView mCurrentAccount;
    private TextView mFacebookBindStatus;
    private TextView mGoogleBindStatus;
    private TextView mEmailBindStatus;
    private TextView mFacebookBindNow;
    private TextView mGoogleBindNow;
    private TextView mEmailBindNow;
    private Button mContinueGame;

    /**
     * Login handler returned when a Facebook or Google authorization starts, kept so
     * onActivityResult can forward results to it; it stays null until one of those bind buttons is
     * tapped.
     */
    private ILogin mILogin;

    /**
     * True from the moment bindPlatform starts an authorization until the next success, failure or
     * cancel reply reaches mApiCallBack.
     */
    private boolean bindAction = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_account_auto_login);

        // Views are looked up in initVariable before initView and initListener use them, so these
        // three calls must keep this order.
        initVariable();
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just once, so the bind labels are fetched again when the user
        // comes back from BindEmailActivity or another screen.
        checkBindPlatform();//检查绑定第三方(非查询可登陆第三方列表)
    }

    /**
     * 检查绑定第三方(非查询可登陆第三方列表)请求
     */
    private void checkBindPlatform() {
        Bundle bundle = new Bundle();
        bundle.putString("user_name", mUserInfo.getUserName());
        bundle.putString("jh_app_id", SdkInfo.newInstance(mContext).getAppId());
        bundle.putString("jh_channel", SdkInfo.newInstance(mContext).getChannelId());
        bundle.putString("time", "" + TimeUtil.unixTime());
        // The signature is computed from the bundle, so it is put only after every other field is
        // already in place.
        bundle.putString("sign", UrlParmasUtil.getCheckBindPlatform(mContext, bundle));
        // The reply arrives as status 10 in mApiCallBack and is applied by handlerBindPlatformMsg.
        ActionClassConfiguration.newInstance().getAccountAction().checkBindPlatform(AccountAutoLoginActivity.this, bundle, mApiCallBack);
    }

    /**
     * 初始化变量
     */
    @Override
    public void initVariable() {
        mContext = this;
        mUserInfo = AccountManager.newInstance(this).getUserInfo();
        // The progress dialog is built before any request can run; showMyDialog rebuilds it if it
        // is ever null.
        initDialog();

        mSwitchAccount = findViewById(R.id.switch_account);
        mForgetPassword = findViewById(R.id.forget_password);
        mCurrentAccount = findViewById(R.id.current_account);
        mFacebookBindStatus = findViewById(R.id.bind_facebook_status);
        mGoogleBindStatus = findViewById(R.id.bind_google_status);
        mEmailBindStatus = findViewById(R.id.bind_email_status);
        mFacebookBindNow = findViewById(R.id.bind_facebook_now);
        mGoogleBindNow = findViewById(R.id.bind_google_now);
        mEmailBindNow = findViewById(R.id.bind_email_now);
        mContinueGame = findViewById(R.id.continue_game);
    }

    /**
     * 初始化监听器
     */
    @Override
    public void initListener() {
        mSwitchAccount.setOnClickListener(this);
        mForgetPassword.setOnClickListener(this);
        mFacebookBindNow.setOnClickListener(this);
        mGoogleBindNow.setOnClickListener(this);
        mEmailBindNow.setOnClickListener(this);
        mContinueGame.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    @Override
    public void initView() {
        // The nick name, not the user name, fills the placeholder in the current-account string.
        mCurrentAccount.setText(String.format(getString(R.string.velvonex_current_account), mUserInfo.getNickName()));
    }

    @Override
    public <T> void handlerResult(int statusCode, T result) {
        // result is cast to LoginResult, so a caller passing any other type gets a
        // ClassCastException here.
        LoginResult loginResult = (LoginResult) result;
        Intent intent = new Intent();
        // The caller of this activity gets the login result under user_info and the status code
        // under status_code, always with RESULT_OK, and the screen then closes.
        intent.putExtra("user_info", loginResult);
        intent.putExtra("status_code", statusCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 处理绑定平台消息
     *
     * @param msg
     */
    private void handlerBindPlatformMsg(String msg) {
        JSONObject jsonObject = null;
        try {
            // A malformed reply throws here, before BindAccountManager is updated, and the catch
            // below only prints the trace, so the labels stay as they were.
            jsonObject = new JSONObject(msg);

            // The parsed reply is stored in the BindAccountManager singleton, and the three checks
            // below read it back from there.
            BindAccountManager.newInstance().setBindAccountInfo(jsonObject);

            boolean facebook = BindAccountManager.newInstance().isBindFacebook();
            boolean google = BindAccountManager.newInstance().isBindGoogle();
            boolean velvonex = BindAccountManager.newInstance().isEmailBind();

            // For each platform an unbound account shows the not-bound text and a bind button,
            // while a bound one shows the bound text and hides the button; a bound email also
            // shows its address.
            if (!facebook) {
                mFacebookBindStatus.setText(R.string.velvonex_no_bind_account);
                mFacebookBindNow.setVisibility(View.VISIBLE);
            } else {
                mFacebookBindStatus.setText(R.string.velvonex_had_bind_account);
                mFacebookBindNow.setVisibility(View.GONE);
            }

            if (!google) {
                mGoogleBindStatus.setText(R.string.velvonex_no_bind_account);
                mGoogleBindNow.setVisibility(View.VISIBLE);
            } else {
                mGoogleBindStatus.setText(R.string.velvonex_had_bind_account);
                mGoogleBindNow.setVisibility(View.GONE);
            }

            if (!velvonex) {
                mEmailBindStatus.setText(R.string.velvonex_no_bind_account);
                mEmailBindNow.setVisibility(View.VISIBLE);
            } else {
                mEmailBindStatus.setText(String.format(
                        getString(R.string.velvonex_bind_velvonex_account), BindAccountManager.newInstance().getEmail()));
                mEmailBindNow.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 绑定第三方平台
     *
     * @param type 2为facebook，3为google
     */
    private void bindOtherPlatform(LoginResult loginResult, int type) {
        Bundle bundle = new Bundle();
        // type comes only from mApiCallBack: 2 after a Facebook authorization, 3 after Google. It
        // sets both user_type and the platform string, e.g. type 3 gives platform "3" and
        // user_type GOOGLE.
        if (type == 2) {
            Log.d("bind facebook account request");
            bundle.putInt("user_type", Constants.UserType.FACEBOOK);
        } else if (type == 3) {
            Log.d("bind google account request");
            bundle.putInt("user_type", Constants.UserType.GOOGLE);
        }
        bundle.putString("platform", "" + type);
        bundle.putString("user_name", mUserInfo.getUserName());
        // The open id comes from the platform authorization just completed, while user_name is the
        // signed-in account it is bound to.
        bundle.putString("open_id", loginResult.getUserInfo().getOpenId());
        bundle.putString("jh_app_id", SdkInfo.newInstance(mContext).getAppId());
        bundle.putString("time", "" + TimeUtil.unixTime());
        bundle.putString("sign", UrlParmasUtil.getBindOtherPlatformSign(bundle));
        // The dialog stays up until mApiCallBack receives the bind reply and hides it.
        showMyDialog(R.string.velvonex_bind_account_process);
        ActionClassConfiguration.newInstance().getAccountAction().bindOtherPlatform(mContext, bundle, mApiCallBack);
    }

    /**
     * 显示对话框
     *
     * @param id
     */
    @Override
    public void showMyDialog(int id) {
        // Nothing is shown once the activity is finishing, which keeps a window from being opened
        // on a closing activity.
        if (!isFinishing()) {
            if (mDialog == null) {
                initDialog();
            }
            // The message is updated even if the dialog is already showing, so one dialog serves
            // several steps such as login and bind.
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

    /**
     * 初始化对话框
     */
    private void initDialog() {
        mDialog = new ProgressDialog(this);
        mDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot dismiss it with back or an outside tap while a
        // request is pending; only hideMyDialog closes it.
        mDialog.setCancelable(false);
    }

    /**
     * 监听器
     */
    private ApiCallBack<LoginResult> mApiCallBack = new ApiCallBack<LoginResult>() {

        @Override
        public void onFinished(int statusCode, LoginResult result) {
            Log.d("AccountAutoLoginActivity mApiCallBack, statusCode = " + statusCode + ", loginResult = " + result);
            switch (statusCode) {

                // 成功
                case Constants.StatusCode.LOGIN_SUCCESS:
                    hideMyDialog();
                    // A success that follows a bind request only clears the flag and keeps this
                    // screen open. Any other success closes the screen and returns the login
                    // result. A failed bind (status 1 or 2) resets bindAction too.
                    if (bindAction) {
                        bindAction = false;
                    } else {
                        handlerResult(statusCode, result);
                    }
                    break;

                // 失败
                case Constants.StatusCode.LOGIN_FAIL:
                    // Failure and cancel show the server or platform message as a short toast and
                    // keep the screen open.
                    hideMyDialog();
                    bindAction = false;
                    UIUtil.showShortToast(mContext, result.getMessage());
                    break;

                // 出错
                case Constants.StatusCode.LOGIN_CANCEL:
                    hideMyDialog();
                    bindAction = false;
                    UIUtil.showShortToast(mContext, result.getMessage());
                    break;

                // Facebook 授权成功，进行绑定
                case Constants.StatusCode.FACEBOOK_LOGIN_SUCCESS:
                    // Worked path: tapping bind_facebook_now runs bindPlatform(2), which sets
                    // bindAction and starts the Facebook login. Its success arrives here and
                    // bindOtherPlatform sends the bind request. The bind reply LOGIN_SUCCESS then
                    // clears bindAction and leaves the screen open.
                    bindOtherPlatform(result, 2);
                    break;

                // Facebook 授权失败
                case Constants.StatusCode.FACEBOOK_LOGIN_FAIL:
                    // Re-enters this callback as LOGIN_FAIL, so the dialog, bindAction and toast
                    // are handled in one place; the Google failure below does the same.
                    mApiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL, result);
                    break;

                // Google 授权成功，进行绑定
                case Constants.StatusCode.GOOGLE_LOGIN_SUCCESS:
                    bindOtherPlatform(result, 3);
                    break;

                // Google 授权失败
                case Constants.StatusCode.GOOGLE_LOGIN_FAIL:
                    mApiCallBack.onFinished(Constants.StatusCode.LOGIN_FAIL, result);
                    break;

                // 绑定平台信息
                case Constants.StatusCode.CHECK_BIND_PLATFORM_SUCCESS:
                    // The message of this result is the JSON text that handlerBindPlatformMsg
                    // parses.
                    handlerBindPlatformMsg(result.getMessage());
                    break;

                // Any other status code is ignored.
                default:
                    break;

            }
        }
    };

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.switch_account) {
            // The account action is told to switch before AccountIndexActivity opens; this screen
            // itself is not finished here.
            ActionClassConfiguration.newInstance().getAccountAction().switchAccount(this);
            startActivity(AccountIndexActivity.class, new Bundle());
        } else if (id == R.id.forget_password) {
            Bundle bundle = new Bundle();
            bundle.putString("src_activity", AccountAutoLoginActivity.class.getName());
            startActivity(ForgetPasswordActivity.class, bundle);
        } else if (id == R.id.bind_facebook_now) {
            // Facebook 2 and Google 3 match the platform strings sent in bindOtherPlatform and
            // continueGame; email is 1.
            bindPlatform(2);
        } else if (id == R.id.bind_google_now) {
            bindPlatform(3);
        } else if (id == R.id.bind_email_now) {
            bindPlatform(1);
        } else if (id == R.id.continue_game) {
            continueGame();
        }
    }

    /**
     * 如果用户选择了 continue_game，则进行登录
     */
    private void continueGame() {
        // The dialog is shown before the request and closed by mApiCallBack; because bindAction is
        // false on this path, a success closes the screen with the result.
        showMyDialog(R.string.velvonex_login_process);
        int userType = mUserInfo.getUserType();
        Bundle bundle = new Bundle();
        // Official and guest accounts sign in again with the stored password, flagged as already
        // MD5 hashed. Any other type is treated as a third-party account and logs in by open id
        // with a signed request.
        if (userType == Constants.UserType.OFFICIAL || userType == Constants.UserType.GUEST) {
            bundle.putInt("user_type", userType);
            bundle.putString("user_name", mUserInfo.getUserName());
            bundle.putString("password", mUserInfo.getPassword());
            bundle.putString("jh_app_id", SdkInfo.newInstance(this).getAppId());
            bundle.putString("jh_channel", SdkInfo.newInstance(this).getChannelId());
            bundle.putBoolean("is_md5_password", true);
            ActionClassConfiguration.newInstance().getAccountAction().login(this, bundle,
                    Constants.LoginType.VELVONEX, mApiCallBack);
        } else {
            bundle.putString("user_name", mUserInfo.getUserName());
            bundle.putString("open_id", mUserInfo.getOpenId());
            // Only Facebook and Google add platform, user_type and nick_name, with platform "2" or
            // "3" respectively.
            if (userType == Constants.UserType.FACEBOOK) {
                bundle.putString("platform", "2");
                bundle.putInt("user_type", Constants.UserType.FACEBOOK);
                bundle.putString("nick_name", mUserInfo.getNickName());
            } else if (userType == Constants.UserType.GOOGLE) {
                bundle.putString("platform", "3");
                bundle.putInt("user_type", Constants.UserType.GOOGLE);
                bundle.putString("nick_name", mUserInfo.getNickName());
            }
            bundle.putString("time", "" + TimeUtil.unixTime());
            bundle.putString("jh_app_id", SdkInfo.newInstance(this).getAppId());
            bundle.putString("jh_channel", SdkInfo.newInstance(this).getChannelId());
            // Signed only after all other fields are in the bundle.
            bundle.putString("sign", UrlParmasUtil.getOtherPlatformRegistSign(bundle));
            ActionClassConfiguration.newInstance().getAccountAction().otherPlatformLogin(this, bundle, mApiCallBack);
        }
    }

    /**
     * 绑定第三方平台
     *
     * @param type 1为email，2为facebook，3为google
     */
    private void bindPlatform(int type) {
        // Set before the request starts, so the authorization success that follows is routed to a
        // bind rather than a login.
        bindAction = true;
        if (type == 2) {
            // The returned handler is kept for onActivityResult, which receives the result of the
            // platform sign-in screen.
            mILogin = ActionClassConfiguration.newInstance().getAccountAction().login(this, null,
                    Constants.LoginType.FACEBOOK,
                    mApiCallBack);
        } else if (type == 3) {
            mILogin = ActionClassConfiguration.newInstance().getAccountAction().login(this, null,
                    Constants.LoginType.GOOGLE,
                    mApiCallBack);
        } else if (type == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("user_name", mUserInfo.getUserName());
            // Email binding happens on its own screen with no callback here; the labels refresh
            // through onResume when it returns.
            startActivity(BindEmailActivity.class, bundle);
        }
    }

    /**
     * 返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a stored Facebook or Google handler, nothing is done with the result.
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
