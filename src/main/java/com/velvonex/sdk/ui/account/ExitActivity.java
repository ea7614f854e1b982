/*
 * Shows an exit confirmation and hands the choice back to the caller as an activity result.
 * Confirm sends EXIT_GAME; cancel and back send CONTINUE_GAME. The code travels under
 * Constants.ParamsKey.STATUS_CODE with RESULT_OK, and the screen then closes without a transition.
 */
package com.velvonex.sdk.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velvonex.sdk.R;
import com.velvonex.sdk.ui.base.BaseActivity;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;

/**
 * 退出确认界面，结果由 ExitAction 交给游戏
 */
public class ExitActivity extends BaseActivity implements View.OnClickListener {

    private Button mConfirm;
    private Button mCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.velvonex_exit);

        initVariable();
        initView();
        initListener();
    }

    @Override
    public void initVariable() {
        mConfirm = findViewById(R.id.exit_confirm);
        mCancel = findViewById(R.id.exit_cancel);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        mConfirm.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    public <T> void handlerResult(int statusCode, T data) {
        // Every path goes through here, so the result code is always RESULT_OK and the choice is
        // carried only in the extra; data is not read.
        Log.d("ExitActivity handlerResult, statusCode = " + statusCode);
        Intent intent = new Intent();
        intent.putExtra(Constants.ParamsKey.STATUS_CODE, statusCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.exit_confirm) {
            handlerResult(Constants.StatusCode.EXIT_GAME, null);
        } else if (id == R.id.exit_cancel) {
            handlerResult(Constants.StatusCode.CONTINUE_GAME, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back counts as cancel, so the game still gets a result.
        handlerResult(Constants.StatusCode.CONTINUE_GAME, null);
    }

    @Override
    public void finish() {
        // Zero animation ids turn off the closing transition.
        super.finish();
        overridePendingTransition(0, 0);
    }
}
