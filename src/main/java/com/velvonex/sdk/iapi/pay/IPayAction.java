/*
 * The operations of one payment method: setting up for a platform with a Handler, starting payment
 * or a pay UI, confirming and looking up orders, notifying observers of success, and storing
 * omitted orders by pay code. The asynchronous steps report through an ApiCallBack of PayResult.
 */
package com.velvonex.sdk.iapi.pay;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.velvonex.sdk.iapi.IAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.PayResult;

/**
 * 一个PayAction代表一种支付方式。
 */
public interface IPayAction extends IAction {

	/**
	 * init method
	 */
	public int initIPay(int platform, Handler handler);

	/**
	 * call payment method
	 */
	public void startPay(Context context, Bundle options,
			ApiCallBack<PayResult> apiCallBack);

	/**
	 * call private pay ui and return order information
	 */
	public void invokePayUI(Bundle options, ApiCallBack<PayResult> apiCallBack);


	/**
	 * confirm goods info
	 */
	public void confirmOrderInfo(final Bundle data,
			ApiCallBack<PayResult> apiCallBack);

	public Bundle generateOrderBundle(Bundle data, int payCode);

	/**
	 * channel pay code->gamecode
	 */
	public void getPayChannelProductId(Context context, Bundle data,
			ApiCallBack<PayResult> apiCallBack);

	/**
	 * channel pay orderCode->gameordernumber
	 */
	public void getOrderInfo(final Bundle data,
			ApiCallBack<PayResult> apiCallBack);

	public void notifyObserverPaySuccess(Bundle bundle);

	public void notifyObserverGetOrderSuccess(Bundle bundle);

	/**
	 * get gameContext
	 */
	@Override
	public Context getGameContext();

	@Override
	public void setGameContext(Context gameContext);

	public ApiCallBack<PayResult> getGamePayCallback();

	/**
	 * The four omitted-order methods all take a payCode, and saveOmitOrder pairs it with an
	 * orderCode.
	 */
	public void saveOmitOrder(int payCode, String orderCode);

	public String getOmitOrder(int payCode);

	public void clearOmitOrder(int payCode);

	public boolean hasOmitOrder(int payCode);

}
