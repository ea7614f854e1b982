/*
 * Loads an assets properties file that maps keys to fully qualified class names, then builds
 * action objects from it by reflection through each class's static getInstance method. init must
 * run before any getter, because getAction reads the static properties with no null check. The pay
 * and account getters pass configuration failures on as the unchecked JHConfigurationException.
 * The Facebook getter instead catches them and hands back a do-nothing implementation, so callers
 * can always call through the interface.
 */
package com.velvonex.sdk.framework.configuration;

import android.content.Context;
import android.content.Intent;

import com.velvonex.sdk.framework.business.bean.RoleInfo;
import com.velvonex.sdk.iapi.account.IAccountAction;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.iapi.pay.IPayAction;
import com.velvonex.sdk.iapi.social.IFacebookSocialAction;
import com.velvonex.sdk.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Properties;

public class ActionClassConfiguration extends BaseConfiguration {

	private static final String ACTION_CLASS_CONF_PATH = "action.properties";
	/**
	 * Created on the first newInstance call and reused on every later call.
	 */
	private static ActionClassConfiguration instance;
	/**
	 * Static, so shared by every instance; it stays null until init has loaded it.
	 */
	private static Properties properties;

	private ActionClassConfiguration() {
	}

	public static ActionClassConfiguration newInstance() {
		if (instance == null) {
			instance = new ActionClassConfiguration();
		}
		return instance;
	}

	@Override
	public void init(Context context) throws JHConfigurationException {
		// try-with-resources closes the asset stream even when load fails, and any IOException,
		// such as a missing asset, is rethrown wrapped in JHConfigurationException.
		try (InputStream is = context.getAssets().open(ACTION_CLASS_CONF_PATH)) {
			properties = new Properties();
			properties.load(is);
		} catch (IOException e) {
			e.printStackTrace();
			throw new JHConfigurationException(e);
		}
	}

	/**
	 * A missing key throws with the key in the message, and each reflection failure is wrapped and
	 * rethrown. getInstance must be declared on the configured class itself, because
	 * getDeclaredMethod skips inherited methods. It must also take no arguments and be static,
	 * since invoke is given a null receiver.
	 */
	@SuppressWarnings("unchecked")
	private <T> T getAction(Class<T> cls, String key)
			throws JHConfigurationException {
		T result = null;
		String clsStr = properties.getProperty(key);
		Log.d("getAction: key = " + key + ", class = " + clsStr);
		if (clsStr == null) {
			throw new JHConfigurationException("can not find class for key ["
					+ key + "]");
		}
		try {
			Class<?> actionClass = Class.forName(clsStr);
			// This check guards the unchecked cast below. A configured class that does not
			// implement cls throws nothing and leaves result null, so the caller gets null.
			if (cls.isAssignableFrom(actionClass)) {
				Method getInstanceMethod = actionClass
						.getDeclaredMethod("getInstance");
				result = (T) getInstanceMethod.invoke(null);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new JHConfigurationException(e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			throw new JHConfigurationException(e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			throw new JHConfigurationException(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new JHConfigurationException(e);
		}
		return result;
	}

	public IPayAction getPayAction() throws JHConfigurationException {
		return getAction(IPayAction.class, "payAction");
	}

	public IAccountAction getAccountAction() throws JHConfigurationException {
		return getAction(IAccountAction.class, "accountAction");
	}

	/**
	 * A configured class that exists but does not implement IFacebookSocialAction still yields
	 * null here, not the fallback, because getAction returns null without throwing in that case.
	 */
	public IFacebookSocialAction getFacebookSocialAction() {
        IFacebookSocialAction facebookSocialAction;
		try {
			facebookSocialAction = getAction(IFacebookSocialAction.class,
					"facebookSocialAction");
		} catch (JHConfigurationException e) {
			e.printStackTrace();
			// Used when the key is missing or the class cannot be loaded or built. Every method
			// does nothing, and getGameContext, getActionRequestCode and isHandleActivityResult
			// return null, 0 and false.
			facebookSocialAction = new IFacebookSocialAction() {
                @Override
				public void setGameContext(Context context) {

				}

                @Override
				public Context getGameContext() {
					return null;
				}

                @Override
				public int getActionRequestCode() {
					return 0;
				}

                @Override
				public void onActivityResult(int requestCode, int resultCode,
						Intent data) {

				}

                @Override
				public boolean isHandleActivityResult(int requestCode) {
					return false;
				}

                @Override
				public void invite(String appLinkUrl, String previewImageUrl) {

				}

                @Override
				public void share(String contentTitle,
						String contentUrl, String contentDesc,
						String imageUrl, ApiCallBack<FacebookResult> apiCallBack) {

				}

                @Override
				public void getInvitableFriends(
						ApiCallBack<FacebookResult> apiCallBack) {

				}

                @Override
				public void inviteFriend(String title, String message,
						ArrayList<String> filterSelected,
						ApiCallBack<FacebookResult> apiCallBack) {

				}

                @Override
				public void getTargetUrlFromInboundIntent() {

				}

                @Override
				public void getInviterUid(RoleInfo roleInfo) {

				}

                @Override
				public void deleteRequestId(String requestId,
						String facebookUid) {

				}

                @Override
				public void showFacebookSocialDialog(RoleInfo roleInfo,
						ApiCallBack<FacebookResult> apiCallBack) {

				}
			};
		}
		return facebookSocialAction;
	}

}
