/*
 * Shows and hides the payment screen's two shared dialogs: an indeterminate progress dialog and a
 * result dialog that closes itself after a short countdown. Both live in static fields, so only
 * one of each exists at a time. Each is built lazily from the caller's context and cleared to null
 * when dismissed, so the next show builds it again with the new context.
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

/**
 * 充值界面 UI相关 帮助类
 *
 */
public class NativePayUIHelper {

    private static Dialog mPayResultDialog;
    private static ProgressDialog mProgressDialog;

    private NativePayUIHelper() {
    }

    /**
     * The dialog is built only when the field is null, so later calls just change the message. It
     * cannot be cancelled, so the back key does not close it.
     */
    private static void initProgressDialog(Context context) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
        }
    }

    /**
     * The message is set before the showing check, so a dialog that is already visible just gets
     * new text.
     */
    public static void showProgressDialog(Context context, String message) {
        initProgressDialog(context);

        mProgressDialog.setMessage(message);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Same as the string version, but it turns the resource id into text through the given
     * context.
     */
    public synchronized static void showProgressDialog(Context context, int message) {
        initProgressDialog(context);

        mProgressDialog.setMessage(context.getString(message));
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * The field is cleared only after a dismiss, so the next show builds a new dialog bound to the
     * context passed at that time.
     */
    public static void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }


    /**
     * The layout is inflated once per dialog instance, and the three text views are later looked
     * up by id inside it.
     */
    private static void initPayResultDialog(Context context) {
        if (null == mPayResultDialog) {
            mPayResultDialog = new Dialog(context, R.style.velvonex_dialog_pay_quit_style);
            View mPayView = LayoutInflater.from(context).inflate(R.layout.velvonex_dialog_pay_result,
                    null);
            mPayResultDialog.setContentView(mPayView);
            mPayResultDialog.getWindow().setGravity(Gravity.CENTER);
            mPayResultDialog.setCancelable(false);
        }
    }

    /**
     * Does nothing unless the context is an Activity, because the countdown needs runOnUiThread.
     * Any status other than PAY_SUCCESS gets the failure title.
     */
    public static void showPayResultDialog(Context context, int status, String message, final CountdownListener listener) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity != null) {
            initPayResultDialog(context);
            final TextView mPayResultTitle =
                    mPayResultDialog.findViewById(R.id.velvonex_pay_result_title);
            final TextView mPayResultTextView =
                    mPayResultDialog.findViewById(R.id.velvonex_pay_result);
            final TextView mPayBackTime = mPayResultDialog.findViewById(R.id.velvonex_time);
            if (status == Constants.StatusCode.PAY_SUCCESS) {
                mPayResultTitle.setText(R.string.velvonex_pay_success);
            } else {
                mPayResultTitle.setText(R.string.velvonex_pay_fail);
            }
            mPayResultTextView.setText(message);
            // The timer starts only if the dialog was hidden, so calling this again while it shows
            // updates the text without adding a second countdown.
            if (!mPayResultDialog.isShowing()) {
                mPayResultDialog.show();
                final Activity uiActivity = activity;
                Timer timer = new Timer(true);
                timer.schedule(new TimerTask() {
                    // With time starting at 4, no delay and a 1000 ms period, ticks at 0, 1 and 2
                    // s update the label. The tick at 3 s sees 1, closes the dialog and stops the
                    // timer.
                    private int time = 4;

                    @Override
                    public void run() {
                        if (time == 1) {
                            uiActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The field is nulled before the listener runs, so a show call
                                    // made from onFinished builds a fresh dialog.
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
                                    mPayBackTime.setText(context.getString(R.string.velvonex_last_time_out, time));
                                }
                            });
                            // The decrement runs on the timer thread after the label update is
                            // posted, so the label shows whatever the counter holds when the UI
                            // thread runs it.
                            time--;
                        }
                    }
                }, 0, 1000);
            }
        }
    }

    public interface CountdownListener {
        void onFinished();
    }
}
