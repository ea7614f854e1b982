/*
 * Lets the user attach an email to the account named by the user_name param. The send button
 * checks the email and asks the account action for a code. The confirm button checks the email and
 * the code, then asks the account action to bind them. Both requests report to the one shared
 * mApiCallBack. A successful code request starts a once-a-second countdown on a Timer thread, and
 * its ticks reach the view through MHandler to relabel and finally re-enable the send button.
 * Close, back and a successful bind all go through backToAutoLogin.
 */
package com.velvonex.sdk.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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

/**
 * 绑定邮箱，由 AccountAutoLoginActivity 打开，参数中带 user_name
 */
public class BindEmailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The message what used for countdown ticks; MHandler acts on no other value.
     */
    private final static int TIME_TASK = 100;

    /**
     * The activity itself, kept for toasts and for SdkInfo lookups.
     */
    private Context mContext;
    /**
     * Created on the first successful code request and reused after that. It is a daemon timer
     * (true), so its thread does not keep the process alive. onDestroy cancels it.
     */
    private Timer mTimer;
    /**
     * Created lazily inside the callback, so this Handler is bound to the looper of the thread
     * that runs the callback.
     */
    private MHandler mHandler;

    /**
     * The account that gets the email, from the params AccountAutoLoginActivity passes.
     */
    private String mUserName;

    private ImageView mClose;
    private EditText mEmail;
    private EditText mVerificationCode;
    private Button mSendVerificationCode;
    private Button mConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initVariable must run before initListener, because it fills in the view fields that
        // initListener attaches listeners to.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_bind_email);

        initVariable();
        initListener();
        initView();
    }

    @Override
    public void initVariable() {
        // Reads user_name from the ACTION_PARAMS bundle and looks up every view. mUserName stays
        // null when there is no intent, and it is sent as it is in the bind request.
        mContext = this;

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(ACTION_PARAMS);
            mUserName = bundle.getString("user_name");
            Log.d("BindEmailActivity userName = " + mUserName);
        }

        mClose = findViewById(R.id.close);
        mEmail = findViewById(R.id.email);
        mVerificationCode = findViewById(R.id.verification_code);
        mSendVerificationCode = findViewById(R.id.send_verification_code);
        mConfirm = findViewById(R.id.confirm);
    }

    @Override
    public void initListener() {
        mClose.setOnClickListener(this);
        mSendVerificationCode.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    @Override
    public void initView() {

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; ids other than the three buttons are ignored.
        int id = v.getId();
        if (id == R.id.close) {
            backToAutoLogin();
        } else if (id == R.id.send_verification_code) {
            requestVerificationCode();
        } else if (id == R.id.confirm) {
            bindEmail();
        }
    }

    /**
     * AccountAutoLoginActivity finished when it opened this screen, so it is started again; its
     * onResume reloads the bind labels.
     */
    private void backToAutoLogin() {
        // Starts AccountAutoLoginActivity with an empty bundle, so that screen gets no params from
        // here.
        startActivity(AccountAutoLoginActivity.class, new Bundle());
    }

    /**
     * 6/7 are the verification-code results, 12/13 the bind results.
     */
    private ApiCallBack<LoginResult> mApiCallBack = new ApiCallBack<LoginResult>() {
        @Override
        public void onFinished(int statusCode, LoginResult loginResult) {
            // Each handled status hides the progress dialog that requestVerificationCode or
            // bindEmail showed. An unhandled status takes the default branch and changes nothing.
            Log.d("BindEmailActivity mApiCallBack, statusCode = " + statusCode + ", loginResult = " + loginResult);
            switch (statusCode) {
                // 请求验证码成功
                case Constants.StatusCode.GET_VERIFICATION_CODE_SUCCESS:
                    // The handler and the timer are made once and reused when the user requests a
                    // code again later.
                    if (mHandler == null) {
                        mHandler = new MHandler(BindEmailActivity.this);
                    }
                    if (mTimer == null) {
                        mTimer = new Timer(true);
                    }
                    // Disabled until the countdown posts 0: 60, 59, ... 0, one a second.
                    mSendVerificationCode.setClickable(false);
                    // The task is scheduled with no delay and a 1000 ms period, so 60 is posted at
                    // once. time is decremented after each send, and the task cancels itself once
                    // time drops below 0. That gives 61 ticks (60 down to 0) over about 60
                    // seconds.
                    mTimer.schedule(new TimerTask() {
                        private int time = 60;

                        @Override
                        public void run() {
                            // run() executes on the Timer's thread, so it never touches views; the
                            // value travels in arg1 to the handler's thread.
                            Message message = Message.obtain();
                            message.what = TIME_TASK;
                            message.arg1 = time;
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
                // 请求验证码失败
                case Constants.StatusCode.GET_VERIFICATION_CODE_FAIL:
                    UIUtil.showShortToast(mContext, R.string.velvonex_request_verification_code_fail);
                    hideMyDialog();
                    break;
                // 绑定邮箱成功
                case Constants.StatusCode.BIND_EMAIL_SUCCESS:
                    UIUtil.showShortToast(mContext, R.string.velvonex_bind_email_success);
                    hideMyDialog();
                    // A successful bind returns to the auto-login screen, just as close does.
                    backToAutoLogin();
                    break;
                // 绑定邮箱失败
                case Constants.StatusCode.BIND_EMAIL_FAIL:
                    // A failed bind shows the message text from the result rather than a fixed
                    // resource string.
                    UIUtil.showShortToast(mContext, loginResult.getMessage());
                    hideMyDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds the activity weakly so a pending countdown message does not keep it in memory.
     */
    private static class MHandler extends Handler {
        /**
         * Weak, so a queued tick finds null once the activity has been collected.
         */
        WeakReference<BindEmailActivity> activityWeakReference;

        MHandler(BindEmailActivity bindEmailActivity) {
            activityWeakReference = new WeakReference<>(bindEmailActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            BindEmailActivity activity = activityWeakReference.get();
            if (activity == null) {
                // The activity is gone, so the tick is dropped.
                return;
            }
            switch (msg.what) {
                case TIME_TASK:
                    // 0 is the last tick: the label is restored and the button becomes clickable
                    // again. Any other value fills velvonex_try_again's format argument; for
                    // example, arg1 = 42 shows that text with 42.
                    if (msg.arg1 == 0) {
                        activity.mSendVerificationCode.setText(R.string.velvonex_request_verification_code);
                        activity.mSendVerificationCode.setClickable(true);
                    } else {
                        activity.mSendVerificationCode.setText(activity.getString(R.string.velvonex_try_again, msg.arg1));
                    }
                    break;
            }
        }
    }

    /************************************ 请求验证码 ************************************/

    private void requestVerificationCode() {
        // Both the empty case and the malformed case reuse the username_* limit texts, the same as
        // verifyInput does.
        String email = mEmail.getText().toString().trim();
        if ("".equals(email)) {
            UIUtil.showLongToast(mContext, R.string.velvonex_username_null_limit);
        } else if (!Validator.validateEmail(email)) {
            UIUtil.showLongToast(mContext, R.string.velvonex_username_illegal_limit);
        } else {
            // The dialog stays up until mApiCallBack hides it on one of the four handled statuses.
            showMyDialog(R.string.velvonex_request_verification_code_process);
            Bundle params = new Bundle();
            params.putString("email", email);
            params.putString("jh_app_id", SdkInfo.newInstance(mContext).getAppId());
            params.putString("jh_channel", SdkInfo.newInstance(mContext).getChannelId());
            // Whole seconds since the epoch, as text, sent among the signed fields.
            params.putString("time", "" + TimeUtil.unixTime());
            // The sign is added only after email, app id, channel and time are already in the
            // bundle.
            params.putString("sign", UrlParmasUtil.getVerificationCodeSign(params));
            // The outcome arrives in mApiCallBack as a code-success or code-failure status.
            ActionClassConfiguration.newInstance().getAccountAction().requestVerificationCode(this, params, mApiCallBack);
        }
    }

    /************************************ 绑定邮箱 ************************************/

    private void bindEmail() {
        // verifyInput already shows the toast on failure, so a false result simply does nothing
        // here.
        if (verifyInput()) {
            showMyDialog(R.string.velvonex_bind_email_process);
            Bundle params = new Bundle();
            params.putString("email", mEmail.getText().toString().trim());
            params.putString("verify_code", mVerificationCode.getText().toString().trim());
            // Null when the opening intent carried no params.
            params.putString("user_name", mUserName);
            params.putString("jh_app_id", SdkInfo.newInstance(mContext).getAppId());
            params.putString("jh_channel", SdkInfo.newInstance(mContext).getChannelId());
            params.putString("time", "" + TimeUtil.unixTime());
            // Signed over the fields above, so it is put in last.
            params.putString("sign", UrlParmasUtil.getBindEmailSign(params));
            ActionClassConfiguration.newInstance().getAccountAction().bindEmail(this, params, mApiCallBack);
        }
    }

    private boolean verifyInput() {
        String email = mEmail.getText().toString().trim();
        String verificationCode = mVerificationCode.getText().toString().trim();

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
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation ids turn off the closing transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown ends with the screen.
        if (mTimer != null) {
            // Cancelling discards the scheduled countdown and ends the timer thread; the timer
            // cannot be scheduled again after this.
            mTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does the same as the close button.
        backToAutoLogin();
    }
}
