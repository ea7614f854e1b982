/*
 * Shows the exit screen and relays its answer. invokeExitUI keeps the callback and starts
 * ExitActivity for result from the stored game context under EXIT_REQUEST_CODE. onActivityResult
 * turns an OK result into a status code, which handlerResult hands to that callback with a new
 * ExitResult. setGameContext must have been called first, as VelvonexSDK does during init.
 */
package com.velvonex.sdk.framework.business.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvonex.sdk.iapi.IAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.ExitResult;
import com.velvonex.sdk.ui.account.ExitActivity;
import com.velvonex.sdk.utils.Constants;
import com.velvonex.sdk.utils.Log;

/**
 * @Description:  退出Action
 */
public class ExitAction implements IAction {

    /**
     * Must differ from AccountAction's 1000, because VelvonexSDK routes results by request code.
     */
    public static final int EXIT_REQUEST_CODE = 1002; //退出回调码

    private static ExitAction mInstance = null;
    /**
     * Static and replaced on every setGameContext call, unlike AccountAction, which keeps its
     * first context.
     */
    private static Context mGameContext;
    /**
     * Replaced by each invokeExitUI call, so only the latest caller hears the result.
     */
    private ApiCallBack<ExitResult> mExitCallBack;

    private ExitAction() {}


    /**
     * 设置SDK所在上下文信息
     *
     * @param context       游戏上下文信息
     */
    @Override
    public void setGameContext(Context context) {
        mGameContext = context;
    }

    @Override
    public Context getGameContext() {
        return mGameContext;
    }

    /**
     *
     * @return Action请求码
     */
    @Override
    public int getActionRequestCode() {
        return EXIT_REQUEST_CODE;
    }



    public static ExitAction getInstance(){
        if (mInstance == null) {
            mInstance = new ExitAction();
        }
        return mInstance;
    }

    /**
     * 处理退出跳转结果回调
     *
     * @param statusCode        回调状态（重点判断）
     * @param exitResult        退出结果
     */
    private void handlerResult(int statusCode,ExitResult exitResult){
        mExitCallBack.onFinished(statusCode, exitResult);
    }

    /**
     * Activity回调方法，处理退出模块回传信息
     *
     * @param requestCode   请求码
     * @param resultCode    结果码
     * @param data          回传数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ExitAction onActivityResult, requestCode = " + requestCode
                + ", resultCode = " + resultCode);

        // Results other than RESULT_OK, or without data, are dropped and the callback is not
        // called; a missing status_code reads as CONTINUE_GAME.
        if (resultCode == Activity.RESULT_OK && data != null) {
            int statusCode = data.getIntExtra(
                    "status_code", Constants.StatusCode.CONTINUE_GAME);
            // The status code alone tells the caller what happened; the ExitResult is new and
            // takes nothing from the intent.
            handlerResult(statusCode, new ExitResult());
        }
    }
    /**
     * Action是否处理回调码方法
     *
     * @param requestCode   Action回调码
     * @return Action是否处理回调码
     */
    @Override
    public boolean isHandleActivityResult(int requestCode) {
        return requestCode == EXIT_REQUEST_CODE;
    }


    /**
     * 调起SDK退出界面
     * @param apiCallBack 退出回调
     */
    public void   invokeExitUI(ApiCallBack<ExitResult> apiCallBack) {
        this.mExitCallBack = apiCallBack;
        Intent intent = new Intent();
        intent.putExtra("action_params", new Bundle());
        // Launched from mGameContext cast to Activity, with an empty action_params Bundle and no
        // transition animation.
        intent.setClass(mGameContext, ExitActivity.class);
        ((Activity) mGameContext).startActivityForResult(intent, EXIT_REQUEST_CODE);
        ((Activity) mGameContext).overridePendingTransition(0, 0);
    }

}
