package com.velvonex.sdk.ui.account;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.velvonex.sdk.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证码倒计时: after a code was requested, the send button of ForgetPasswordActivity and
 * BindEmailActivity stays disabled and counts 60, 59, ... 0, one a second; at 0 its label comes
 * back and it can be pressed again.
 */
class VerificationCodeCountdown {
    /**
     * Message code the countdown TimerTask posts to MHandler.
     */
    private final static int TIME_TASK = 100;

    private final WeakReference<Button> mButton;
    private Timer mTimer;
    private MHandler mHandler;

    VerificationCodeCountdown(Button button) {
        mButton = new WeakReference<>(button);
    }

    void start() {
        if (mHandler == null) {
            // The no-argument Handler constructor binds to the looper of the thread running this
            // call, and the button text is changed from that thread.
            mHandler = new MHandler(mButton);
        }
        if (mTimer == null) {
            // A daemon thread, created once and reused by every later successful code request.
            mTimer = new Timer(true);
        }
        mButton.get().setClickable(false);
        // Runs at once and then every 1000 ms: posts 60, 59, ... 0, then cancels itself.
        mTimer.schedule(new TimerTask() {
            private int time = 60;

            @Override
            public void run() {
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
    }

    /**
     * Holds the button weakly so a pending countdown message does not keep a closed activity in
     * memory.
     */
    private static class MHandler extends Handler {
        WeakReference<Button> buttonWeakReference;

        MHandler(WeakReference<Button> button) {
            buttonWeakReference = button;
        }

        @Override
        public void handleMessage(Message msg) {
            Button button = buttonWeakReference.get();
            if (button == null) {
                return;
            }
            switch (msg.what) {
                case TIME_TASK:
                    if (msg.arg1 == 0) {
                        button.setText(R.string.velvonex_request_verification_code);
                        button.setClickable(true);
                    } else {
                        button.setText(button.getContext().getString(R.string.velvonex_try_again, msg.arg1));
                    }
                    break;
            }
        }
    }
}
