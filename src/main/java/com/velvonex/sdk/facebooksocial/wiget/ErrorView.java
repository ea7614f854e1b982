/*
 * Error view that inflates its layout into itself and forwards taps on its refresh button to an
 * optional listener set by the caller.
 */
package com.velvonex.sdk.facebooksocial.wiget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.velvonex.sdk.facebooksocial.R;

/**
 * 描述        错误视图，带刷新按钮
 */
public class ErrorView extends RelativeLayout implements View.OnClickListener {

    private Button mRefresh;
    private OnRefreshButtonClickListener mOnRefreshButtonClickListener;

    public void setOnRefreshButtonClickListener(OnRefreshButtonClickListener onRefreshButtonClickListener) {
        mOnRefreshButtonClickListener = onRefreshButtonClickListener;
    }

    public ErrorView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as root attaches the inflated layout as children, so findViewById then
        // finds the button inside this view.
        LayoutInflater.from(getContext()).inflate(R.layout.error_view, this);
        mRefresh = (Button) findViewById(R.id.refresh_button);
        mRefresh.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (R.id.refresh_button == v.getId()) {
            // With no listener set, a refresh tap does nothing.
            if (mOnRefreshButtonClickListener != null) {
                mOnRefreshButtonClickListener.onClick();
            }
        }
    }

    public interface OnRefreshButtonClickListener {
        void onClick();
    }

}
