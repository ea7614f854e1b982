/*
 * Runs the email-and-password screen: input is checked, then a login or registration request goes
 * to the account action from ActionClassConfiguration along with one shared callback. The callback
 * drives the progress dialog and toasts, and on a successful login it puts the result in an Intent
 * and finishes, which returns the account to whoever started this screen. Close, back and
 * forgot-password leave through BaseActivity's startActivity.
 */
package com.velvonex.sdk.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.sdk.R;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.framework.configuration.ActionClassConfiguration;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.ui.base.BaseActivity;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.TimeUtil;
import com.velvonex.sdk.utils.UIUtil;
import com.velvonex.sdk.utils.UrlParmasUtil;
import com.velvonex.sdk.utils.Validator;

/**
 * 账号登录 / 注册
 */
public class AccountLoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this Activity so the anonymous callback can hand a Context to the toasts.
     */
    private Context mContext;

    private ImageView mClose;
    private EditText mUserName;
    private EditText mPassword;
    private Button mLogin;
    private Button mRegist;
    private TextView mForgetPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initVariable looks up its views and initListener
        // then uses them.
        setContentView(R.layout.velvonex_account_login);

        initVariable();
        initView();
        initListener();
    }

    @Override
    public void initVariable() {
        mContext = this;
        mClose = findViewById(R.id.account_close);
        mUserName = findViewById(R.id.velvonex_login_username);
        mPassword = findViewById(R.id.velvonex_login_password);
        mLogin = findViewById(R.id.account_login);
        mRegist = findViewById(R.id.account_regist);
        mForgetPassword = findViewById(R.id.forget_password);
    }

    @Override
    public void initListener() {
        mClose.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mRegist.setOnClickListener(this);
        mForgetPassword.setOnClickListener(this);
    }

    @Override
    public void initView() {

    }

    @Override
    public <T> void handlerResult(int statusCode, T result) {
        // Only reached on login success, where the payload is a LoginResult.
        LoginResult loginResult = (LoginResult) result;
        Intent intent = new Intent();
        // LoginResult is Serializable, which is how it fits into the Intent as an extra.
        intent.putExtra("user_info", loginResult);
        intent.putExtra("status_code", statusCode);
        // Same contract as the other account screens: RESULT_OK, outcome in "status_code".
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 0 returns the login to the game. 3 is a finished registration, after which the helper logs
     * in by itself, so the spinner stays for the login that follows.
     */
    private ApiCallBack<LoginResult> mApiCallBack = new ApiCallBack<LoginResult>() {
        @Override
        public void onFinished(int statusCode, LoginResult result) {
            Log.d("AccountLoginActivity mApiCallBack, statusCode = " + statusCode + ", loginResult = " + result);
            switch (statusCode) {
                // 登录成功
                case Constants.StatusCode.LOGIN_SUCCESS:
                    hideMyDialog();
                    handlerResult(statusCode, result);
                    break;
                // 登录失败 / 出错
                case Constants.StatusCode.LOGIN_FAIL:
                case Constants.StatusCode.LOGIN_CANCEL:
                    // Fail and cancel share one branch: the spinner goes, the result's message
                    // shows briefly, and the form stays open for another try.
                    hideMyDialog();
                    UIUtil.showShortToast(mContext, result.getMessage());
                    break;
                // 注册成功，接着登录
                case Constants.StatusCode.REGIST_SUCCESS:
                    showMyDialog(R.string.velvonex_login_process);
                    break;
                // 注册失败
                case Constants.StatusCode.REGIST_FAIL:
                    hideMyDialog();
                    // A registration failure shows its message longer and keeps the form, so the
                    // user can change the name or password and retry.
                    UIUtil.showLongToast(mContext, result.getMessage());
                    break;
                // Other status codes change nothing on screen.
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.account_close) {
            // The close button does the same as back.
            startActivity(AccountIndexActivity.class, new Bundle());
        } else if (id == R.id.account_login) {
            login();
        } else if (id == R.id.account_regist) {
            regist();
        } else if (id == R.id.forget_password) {
            // Without src_activity ForgetPasswordActivity comes back here.
            startActivity(ForgetPasswordActivity.class, new Bundle());
        }
    }

    /************************************ 登录 ************************************/

    private void login() {
        // Nothing is sent and no spinner shows unless every check passes.
        if (verifyInput()) {
            showMyDialog(R.string.velvonex_login_process);
            Bundle bundle = new Bundle();
            bundle.putInt("user_type", Constants.UserType.OFFICIAL);
            // The input is trimmed exactly as in verifyInput, so the values checked are the values
            // sent.
            bundle.putString("user_name", mUserName.getText().toString().trim());
            bundle.putString("password", mPassword.getText().toString().trim());
            // SdkInfo is asked for the app and channel ids on each call.
            bundle.putString("jh_app_id", SdkInfo.newInstance(this).getAppId());
            bundle.putString("jh_channel", SdkInfo.newInstance(this).getChannelId());
            // The password is plain text here; the helper turns it into the stored MD5.
            bundle.putBoolean("is_md5_password", false);
            ActionClassConfiguration.newInstance().getAccountAction().login(this, bundle, Constants.LoginType.VELVONEX, mApiCallBack);
        }
    }

    /************************************ 注册 ************************************/

    private void regist() {
        if (verifyInput()) {
            // Registration gets its own spinner text; on REGIST_SUCCESS the callback switches it
            // to the login text.
            showMyDialog(R.string.velvonex_regist_process);
            Bundle bundle = new Bundle();
            bundle.putString("user_name", mUserName.getText().toString().trim());
            bundle.putString("password", mPassword.getText().toString().trim());
            bundle.putString("jh_app_id", SdkInfo.newInstance(this).getAppId());
            bundle.putString("jh_channel", SdkInfo.newInstance(this).getChannelId());
            bundle.putString("time", "" + TimeUtil.unixTime());
            // Signed over the fields above, so it is put in last.
            bundle.putString("sign", UrlParmasUtil.getRegistSign(bundle));
            // Unlike login, this bundle carries no user_type or is_md5_password, and has the time
            // and sign fields instead.
            ActionClassConfiguration.newInstance().getAccountAction().register(this, bundle, mApiCallBack);
        }
    }

    /**
     * Only the first failing check is reported.
     */
    private boolean verifyInput() {
        // Checks run in this order: empty name, name not an email, empty password, password rule.
        // A name of three spaces trims to "" and only the empty-name message appears.
        String userName = mUserName.getText().toString().trim();
        String password = mPassword.getText().toString().trim();

        if ("".equals(userName)) {
            UIUtil.showLongToast(mContext, R.string.velvonex_username_null_limit);
            return false;
        }
        // The user name must be an email address, so a plain name fails here even when it is not
        // empty.
        if (!Validator.validateEmail(userName)) {
            UIUtil.showLongToast(mContext, R.string.velvonex_username_illegal_limit);
            return false;
        }
        if ("".equals(password)) {
            UIUtil.showLongToast(mContext, R.string.velvonex_password_null_limit);
            return false;
        }
        if (!Validator.validatePassword(password)) {
            UIUtil.showLongToast(mContext, R.string.velvonex_password_length_limit);
            return false;
        }
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing animation is replaced with none.
        overridePendingTransition(0, 0);
    }

    /**
     * super is not called, so back never finishes this screen directly; it only starts the index
     * screen.
     */
    @Override
    public void onBackPressed() {
        // Back goes to the index screen like the close button.
        startActivity(AccountIndexActivity.class, new Bundle());
    }
}
