/*
 * Static helpers that own two process-wide dialogs: a progress spinner shared across screens, and
 * a pay-result dialog that closes itself after a short countdown and then notifies a listener.
 * Because each dialog lives in a static field, only one of each exists at a time, and a dialog is
 * nulled when closed so the next show builds a new one.
 */
package com.velvonex.sdk.ui.pay;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velvonex.sdk.R;
import com.velvonex.sdk.utils.Constants;

import java.util.Timer;
import java.util.TimerTask;

public class DialogHelper {
    private DialogHelper() {

    }

    /************************************* 加载中 Dialog ************************************/

    private static ProgressDialog mProgressDialog;
    // The context mProgressDialog was created with.
    private static Context mProgressContext;

    /**
     * The dialog is tied to the context it was created with; a show for another context (e.g. a
     * new pay screen after the last one finished with the dialog up) creates a new one.
     */
    private static void initProgressDialog(Context context) {
        // A new spinner is built when none exists or when the caller's context differs from the
        // one it was created with.
        if (mProgressDialog == null || mProgressContext != context) {
            mProgressDialog = new ProgressDialog(context);
            mProgressContext = context;
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }
    }

    public static void showProgressDialog(Context context, String message) {
        initProgressDialog(context);
        mProgressDialog.setMessage(message);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public synchronized static void showProgressDialog(Context context, int stringId) {
        initProgressDialog(context);
        mProgressDialog.setMessage(context.getString(stringId));
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * The field is cleared only when a showing dialog is dismissed. A dialog that exists but is
     * not showing is kept and reused by the next show with the same context.
     */
    public static void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /************************************ 支付成功/失败 Dialog ************************************/

    private static Dialog mPayResultDialog;

    private static void initPayResultDialog(Context context) {
        // The dialog is built once and reused until the countdown clears the field, keeping
        // whatever context it was first created with.
        if (mPayResultDialog == null) {
            mPayResultDialog = new Dialog(context, R.style.velvonex_dialog_pay_quit_style);
            View view = LayoutInflater.from(context).inflate(R.layout.velvonex_dialog_pay_result, null);
            mPayResultDialog.setContentView(view);
            mPayResultDialog.getWindow().setGravity(Gravity.CENTER);
            mPayResultDialog.setCancelable(false);
        }
    }

    public interface CountdownListener {
        void onFinished();
    }

    /**
     * Nothing happens unless the context is an Activity, because the countdown needs
     * runOnUiThread. The listener is called when the dialog closes.
     */
    public static void showPayResultDialog(Context context, int resultCode, String result, final CountdownListener listener) {
        final Activity uiActivity;
        if (context instanceof Activity) {
            uiActivity = (Activity) context;
        } else {
            uiActivity = null;
        }
        if (uiActivity != null) {
            initPayResultDialog(context);
            TextView mPayResultTitle = mPayResultDialog.findViewById(R.id.velvonex_pay_result_title);
            TextView mPayResultTextView = mPayResultDialog.findViewById(R.id.velvonex_pay_result);
            final TextView mPayBackTime = mPayResultDialog.findViewById(R.id.velvonex_time);
            if (resultCode == Constants.StatusCode.PAY_SUCCESS) {
                mPayResultTitle.setText(R.string.velvonex_pay_success);
            } else {
                mPayResultTitle.setText(R.string.velvonex_pay_fail);
            }
            mPayResultTextView.setText(result);
            // If the dialog is already showing, only the texts are updated and no second timer is
            // started.
            if (!mPayResultDialog.isShowing()) {

                mPayResultDialog.show();
                final Timer timer = new Timer(true);
                // The task ticks every second from time 4. The ticks at 4, 3 and 2 post a label
                // update and then decrement. The tick that finds 1, three seconds after show,
                // posts the close.
                timer.schedule(new TimerTask() {
                    private int time = 4;

                    @Override
                    public void run() {
                        if (time == 1) {
                            uiActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Cancelling and clearing the field lets the next call build a
                                    // fresh dialog. The listener then runs on the UI thread, and
                                    // the timer is stopped last.
                                    mPayResultDialog.cancel();
                                    mPayResultDialog = null;
                                    listener.onFinished();
                                    timer.cancel();
                                }
                            });
                        } else {
                            uiActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The remaining-time label is formatted with the value of time
                                    // when this runnable runs.
                                    mPayBackTime.setText(context.getString(R.string.velvonex_last_time_out, time));
                                }
                            });
                            time--;
                        }
                    }
                }, 0, 1000);
            }
        }
    }
}
