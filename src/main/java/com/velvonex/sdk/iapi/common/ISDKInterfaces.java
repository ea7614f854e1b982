/*
 * The top-level SDK surface offered to a game: debug mode and identifiers, init, Activity
 * lifecycle calls, login, exit, payment, role data upload and Facebook social features. Results
 * return through an ApiCallBack whose result type matches each feature.
 */
package com.velvonex.sdk.iapi.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvonex.sdk.framework.business.bean.RoleInfo;
import com.velvonex.sdk.framework.business.bean.User;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.ExitResult;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.iapi.callback.InitResult;
import com.velvonex.sdk.iapi.callback.LoginResult;
import com.velvonex.sdk.iapi.callback.PayResult;

import java.util.ArrayList;

public interface ISDKInterfaces {

	/**
	 * 显示调试信息
	 */
	void setDebugModel(boolean enable);

	boolean getDebugModel();

	/**
	 * 得到渠道应用的appId
	 */
	public String getAppId();

	/**
	 * 得到渠道id
	 */
	public String getChannelId();

	/**
	 * 得到服务器校验用签名方式
	 */
	public String getPaySign();

	/**
	 * Returns void, so any address it obtains is not handed back through this method.
	 */
	public void getIPAddress();

	/**
	 *	获取当前用户类型
	 */
	public int getUserType();



	/**
	 * CPAPI
	 */
	public void init(Context context, ApiCallBack<InitResult> initCallBack);

	public void onCreate(Bundle savedInstanceState);

	public void onStart();

	public void onResume();

	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onPause();

	public void onStop();

	public void onDestroy();

	public void login(ApiCallBack<LoginResult> apiCallBack);

	public void exit(ApiCallBack<ExitResult> apiCallBack);

	/**
	 * Order details travel in the Bundle, and the outcome arrives through the PayResult callback.
	 */
	public void pay(Bundle info, ApiCallBack<PayResult> apiCallBack);

	public void uploadUserData(Bundle roleData);

	public void onLoginRsp(User user);

	/**
	 * FacebookSOSdk API
	 */
	public void facebookShare(String contentTitle, String contentUrl, String contentDesc, String imageUrl, ApiCallBack<FacebookResult> apiCallBack);

	public void facebookInvite(String appLinkUrl, String previewImageUrl);

	public void getInvitableFriends(ApiCallBack<FacebookResult> apiCallBack);

	/**
	 * Takes an extra ArrayList of strings named filterSelected; the overload below omits it.
	 */
	void inviteFriend(String title, String message, ArrayList<String> filterSelected,
					  ApiCallBack<FacebookResult> apiCallBack);

	void inviteFriend(String title, String message,
					  ApiCallBack<FacebookResult> apiCallBack);


	void showFacebookSocialDialog(RoleInfo roleInfo,
								  ApiCallBack<FacebookResult> apiCallBack);

}
