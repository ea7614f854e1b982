/*
 * A dialog for the user agreement with a close button and a confirm button. Confirm calls the
 * given callback with PROTOCOL_CONFIRM and then dismisses. Close only dismisses, so the callback
 * hears nothing in that case.
 */
package com.velvonex.sdk.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.sdk.R;
import com.velvonex.sdk.common.UserInfo;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.utils.Constants;

/**
 * 用户协议对话框；协议正文由布局显示。确认时以状态 5 通知回调。
 */
public class ProtocolDialog extends Dialog implements View.OnClickListener {

    private ApiCallBack<LoginResult> mApiCallBack;

    public ProtocolDialog(Context context, ApiCallBack<LoginResult> apiCallBack) {
        // setContentView must come before the findViewById calls below. The callback must be
        // non-null by the time confirm is tapped.
        super(context, R.style.velvonex_protocol_style);
        mApiCallBack = apiCallBack;
        setContentView(R.layout.velvonex_dialog_protocol);

        TextView title = findViewById(R.id.protocol_title);
        title.setText(R.string.velvonex_protocol_title);
        ImageView close = findViewById(R.id.protocol_close);
        Button confirm = findViewById(R.id.confirm);
        close.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.confirm) {
            // The callback runs before dismiss. It receives a fresh UserInfo and an empty message,
            // because confirming carries no user data.
            mApiCallBack.onFinished(Constants.StatusCode.PROTOCOL_CONFIRM, new LoginResult(new UserInfo(), ""));
            dismiss();
        } else if (id == R.id.protocol_close) {
            dismiss();
        }
    }
}
