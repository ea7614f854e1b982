package com.velvonex.sdk.iapi.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;

public interface IPay {

	/**
	 * pay for some goods with Context bundle and ApiCallBack
	 * 
	 * 使用Bundle以及ApiCallBack进行支付
	 * @param context
	 *            上下文
	 * @param bundle
	 *            Bundle对象
	 * @param apiCallBack
	 *            回调
	 */
	public void pay(Context context, Bundle bundle,
			ApiCallBack<PayResult> apiCallBack);

	/**
	 * you must call this method in your activity's onActivityResult() method.
	 * 
	 * 请在Activity的onActivityResult中调用该方法
	 * 
	 * @param requestCode
	 *            activity's requestCode
	 * @param resultCode
	 *            activity's resultCode
	 * @param data
	 *            Intent对象
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * set UI handler
	 */
	public void setUIHandler(Handler handler);

	/**
	 * getRequestCode and isHandleActivityResult let a caller check whether an onActivityResult
	 * belongs to this IPay before forwarding it.
	 */
	public int getRequestCode();

	/**
	 * An int code, like the payPlatform that PayConfiguration uses for its lookup.
	 */
	public int getPlatformCode();

	public boolean isHandleActivityResult(int requestCode);
}
