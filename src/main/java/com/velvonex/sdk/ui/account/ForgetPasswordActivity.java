/*
 * Drives a password-reset screen: the user enters an email, asks for a verification code, then
 * sends that code with a new password. Both requests are Bundles signed over their fields and
 * passed to the account action from ActionClassConfiguration, and both report back through the
 * shared mApiCallBack, which hides the progress dialog and reacts by status code. A successful
 * code request starts a one-second Timer that posts countdown values to MHandler, which relabels
 * the send button and unlocks it at zero. Leaving by close, back or a successful change goes
 * through the overridden startActivity, which swaps in the class named by the src_activity extra
 * when one was passed.
 */
package com.velvonex.sdk.ui.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/*
 ============================================================================
 Name       : ForgetPasswordActivity.java
 Description: 找回密码

 ============================================================================
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The message.what value that tags countdown ticks posted from the timer thread to MHandler.
     */
    private final static int TIME_TASK = 100;

    /**
     * This screen keeps its own progress dialog, because showMyDialog and hideMyDialog are
     * overridden here instead of using BaseActivity's shared DialogHelper dialog.
     */
    private ProgressDialog mDialog;
    /**
     * Created on the first successful code request and reused for later ones. Its thread is a
     * daemon (Timer(true)), and onDestroy cancels it.
     */
    private Timer mTimer;
    private Context mContext;
    /**
     * Created on the first successful code request. It is bound to the looper of the thread that
     * runs that callback, and the timer tasks post their ticks through it.
     */
    private MHandler mHandler;

    private EditText mEmail;
    private EditText mVerificationCode;
    private EditText mNewPassword;
    private Button mConfirm;
    private TextView mClose;
    private Button mSendVerificationCode;

    /**
     * The spinner can't be dismissed with the back key, so every request path must end in
     * hideMyDialog.
     */
    private void initDialog() {
        mDialog = new ProgressDialog(this);
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(false);
    }

    @Override
    public void showMyDialog(int stringId) {
        // While the activity is finishing, nothing is shown, so a late request does not open a
        // dialog on a screen that is going away.
        if (!this.isFinishing()) {
            // initVariable already builds the dialog; this check only covers a call that arrives
            // before it.
            if (mDialog == null) {
                initDialog();
            }
            mDialog.setMessage(getString(stringId));
            // setMessage runs even when the dialog is already up, so a second request only changes
            // its label.
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    @Override
    public void hideMyDialog() {
        if (!this.isFinishing()) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    /**
     * A fully qualified class name from the src_activity extra. When it is non-null, it replaces
     * every navigation target in startActivity.
     */
    private String srcActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first: initVariable looks up the views, and initListener needs
        // those views to be non-null.
        setContentView(R.layout.velvonex_account_forget_password);
        initVariable();
        initListener();
        initView();
    }

    @Override
    public void initVariable() {
        mContext = this;

        Intent intent = getIntent();
        if (intent != null) {
            // BaseActivity.startActivity nests the caller's extras as a Bundle under
            // ACTION_PARAMS, so they are read back from there.
            Bundle bundle = intent.getBundleExtra(ACTION_PARAMS);
            srcActivity = bundle.getString("src_activity");
            Log.d("ForgetPasswordActivity srcActivity = " + srcActivity);
        }

        initDialog();
        mClose = findViewById(R.id.close);
        mEmail = findViewById(R.id.email);
        mVerificationCode = findViewById(R.id.verification_code);
        mNewPassword = findViewById(R.id.new_password);
        mConfirm = findViewById(R.id.confirm);
        mSendVerificationCode = findViewById(R.id.send_verification_code);
    }

    @Override
    public void initListener() {
        mClose.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mSendVerificationCode.setOnClickListener(this);
    }

    @Override
    public void initView() {

    }

    @Override
    public <T> void handlerResult(int statusCode, T data) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            // Close goes back to the login screen, or to srcActivity when one was given. The
            // overridden startActivity also finishes this screen.
            startActivity(AccountLoginActivity.class, new Bundle());
        } else if (id == R.id.confirm) {
            confirm();
        } else if (id == R.id.send_verification_code) {
            requestVerificationCode();
        }
    }

    /**
     * One callback serves both requests, and the status code tells them apart. The LOGIN_SUCCESS
     * case only hides the dialog, and LOGIN_FAIL also toasts the result message.
     */
    private ApiCallBack<LoginResult> mApiCallBack = new ApiCallBack<LoginResult>() {
        @Override
        public void onFinished(int statusCode, LoginResult loginResult) {
            Log.d("ForgetPasswordActivity mApiCallBack, statusCode = " + statusCode + ", loginResult = " + loginResult);
            switch (statusCode) {
                case Constants.StatusCode.LOGIN_SUCCESS:
                    hideMyDialog();
                    break;
                case Constants.StatusCode.LOGIN_FAIL:
                    hideMyDialog();
                    // Failure cases toast the message carried in the result, while the other cases
                    // toast fixed string resources.
                    UIUtil.showShortToast(mContext, loginResult.getMessage());
                    break;
                // 请求短信验证码成功
                case Constants.StatusCode.GET_VERIFICATION_CODE_SUCCESS:
                    // The handler and timer are built once and reused when the user asks for a new
                    // code after a countdown ends.
                    if (mHandler == null) {
                        mHandler = new MHandler(ForgetPasswordActivity.this);
                    }
                    if (mTimer == null) {
                        mTimer = new Timer(true);
                    }
                    // Resending stays blocked until MHandler receives the zero tick.
                    mSendVerificationCode.setClickable(false);
                    // The period is fixed at 1000 ms with no initial delay, so a tick posts 60,
                    // 59, …, 0: 61 messages over 60 seconds. After sending 0, time drops to -1 and
                    // the task cancels itself, while the Timer thread stays alive for later
                    // schedules.
                    mTimer.schedule(new TimerTask() {
                        private int time = 60;

                        @Override
                        public void run() {
                            Message message = Message.obtain();
                            message.what = TIME_TASK;
                            message.arg1 = time;
                            // The tick is sent from the timer thread; all view changes happen in
                            // MHandler.
                            mHandler.sendMessage(message);
                            time--;
                            if (time < 0) {
                                cancel();
                            }
                        }
                    }, 0, 1000);
                    UIUtil.showShortToast(mContext, R.string.velvonex_request_verification_code_success);
                    hideMyDialog();
                    break;
                // 请求短信验证码失败
                case Constants.StatusCode.GET_VERIFICATION_CODE_FAIL:
                    UIUtil.showShortToast(mContext, R.string.velvonex_request_verification_code_fail);
                    hideMyDialog();
                    break;
                // 修改密码成功
                case Constants.StatusCode.CHANGE_PASSWORD_SUCCESS:
                    UIUtil.showShortToast(mContext, getString(R.string.velvonex_change_password_success));
                    hideMyDialog();
                    // After a successful change, the screen returns to the login screen (or
                    // srcActivity) and finishes itself.
                    startActivity(AccountLoginActivity.class, new Bundle());
                    break;
                // 修改密码失败
                case Constants.StatusCode.CHANGE_PASSWORD_FAIL:
                    UIUtil.showShortToast(mContext, loginResult.getMessage());
                    hideMyDialog();
                    break;
            }
        }
    };

    /**
     * The handler is static and holds only a WeakReference, so queued countdown messages do not
     * keep the activity reachable.
     */
    private static class MHandler extends Handler {
        WeakReference<ForgetPasswordActivity> activityWeakReference;

        MHandler(ForgetPasswordActivity forgetPasswordActivity) {
            activityWeakReference = new WeakReference<>(forgetPasswordActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ForgetPasswordActivity forgetPasswordActivity = activityWeakReference.get();
            switch (msg.what) {
                case TIME_TASK:
                    // A zero value is the last tick: it restores the original label and makes the
                    // button clickable again. Any other value, for example arg1 = 42, shows the
                    // try-again text formatted with 42.
                    if (msg.arg1 == 0) {
                        forgetPasswordActivity.mSendVerificationCode.setText(R.string.velvonex_request_verification_code);
                        forgetPasswordActivity.mSendVerificationCode.setClickable(true);
                    } else {
                        forgetPasswordActivity.mSendVerificationCode.setText(forgetPasswordActivity.getString(R.string.velvonex_try_again, msg.arg1));
                    }
                    break;
            }
        }
    }

    /************************************ 请求短信验证码 ************************************/

    private void requestVerificationCode() {
        // The email is trimmed, so whitespace-only input counts as empty and gets the null-limit
        // toast.
        String email = mEmail.getText().toString().trim();
        if ("".equals(email)) {
            UIUtil.showLongToast(mContext, R.string.velvonex_username_null_limit);
        } else {
            if (!Validator.validateEmail(email)) {
                UIUtil.showLongToast(mContext, R.string.velvonex_username_illegal_limit);
            } else {
                showMyDialog(R.string.velvonex_request_verification_code_process);
                Bundle params = new Bundle();
                params.putString("email", email);
                // Every field must be added before sign, because getVerificationCodeSign is
                // computed over the Bundle as it stands at that point.
                params.putString("jh_app_id", SdkInfo.newInstance(mContext).getAppId());
                params.putString("jh_channel", SdkInfo.newInstance(mContext).getChannelId());
                // The current unix time, sent as a decimal string.
                params.putString("time", "" + TimeUtil.unixTime());
                params.putString("sign", UrlParmasUtil.getVerificationCodeSign(params));
                // The reply arrives in mApiCallBack as GET_VERIFICATION_CODE_SUCCESS or
                // GET_VERIFICATION_CODE_FAIL.
                ActionClassConfiguration.newInstance().getAccountAction().requestVerificationCode(this, params, mApiCallBack);
            }
        }
    }

    /************************************ 修改密码 ************************************/

    private void confirm() {
        // 验证输入信息
        if (verifyInput()) {
            // The dialog opens only after verifyInput passes, so a rejected form never leaves a
            // spinner up.
            showMyDialog(R.string.velvonex_change_password_process);
            String email = mEmail.getText().toString().trim();
            String verificationCode = mVerificationCode.getText().toString().trim();
            // The password is trimmed too, so leading and trailing spaces are dropped before
            // validation and before sending.
            String password = mNewPassword.getText().toString().trim();
            Bundle params = new Bundle();
            params.putString("email", email);
            params.putString("verify_code", verificationCode);
            params.putString("new_password", password);
            params.putString("jh_app_id", SdkInfo.newInstance(mContext).getAppId());
            params.putString("jh_channel", SdkInfo.newInstance(mContext).getChannelId());
            params.putString("time", "" + TimeUtil.unixTime());
            // As with the code request, the sign comes last, over all the fields above.
            params.putString("sign", UrlParmasUtil.getChangePasswordSign(params));
            // The reply arrives in mApiCallBack as CHANGE_PASSWORD_SUCCESS or
            // CHANGE_PASSWORD_FAIL.
            ActionClassConfiguration.newInstance().getAccountAction().changePassword(this, params, mApiCallBack);
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure, each with its own long toast;
     * the method returns true only when all of them pass. The email is checked again here because
     * it may have been edited after the code was sent.
     */
    private boolean verifyInput() {
        String email = mEmail.getText().toString().trim();
        String verificationCode = mVerificationCode.getText().toString().trim();
        String password = mNewPassword.getText().toString().trim();

        if ("".equals(email)) {
            UIUtil.showLongToast(mContext, R.string.velvonex_username_null_limit);
            return false;
        }
        if (!Validator.validateEmail(email)) {
            UIUtil.showLongToast(mContext, R.string.velvonex_username_illegal_limit);
            return false;
        }
        if ("".equals(verificationCode)) {
            UIUtil.showLongToast(mContext, R.string.velvonex_verification_code_null_limit);
            return false;
        }
        if ("".equals(password)) {
            UIUtil.showLongToast(mContext, R.string.velvonex_password_null_limit);
            return false;
        }
        if (!Validator.validatePassword(password)) {
            UIUtil.showLongToast(mContext, R.string.velvonex_password_length_limit);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing zero for both animations turns off the exit transition whenever this screen
        // finishes.
        this.overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        if (mTimer != null) {
            // Cancelling the Timer also ends its thread once any running tick completes.
            mTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not simply finish: it routes to the login screen, or srcActivity, through
        // startActivity, which finishes this screen.
        startActivity(AccountLoginActivity.class, new Bundle());
    }

    @Override
    public void startActivity(Class tClass, Bundle bundle) {
        // Class.forName resolves the stored name. On ClassNotFoundException it prints the stack
        // trace and falls back to the tClass that was passed in.
        if (srcActivity != null) {
            try {
                tClass = Class.forName(srcActivity);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        super.startActivity(tClass, bundle);
    }
}
