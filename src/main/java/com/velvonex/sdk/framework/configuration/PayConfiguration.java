/*
 * Loads an assets properties file whose keys are pay class names and whose values are numeric
 * platform codes, then finds the class for a given code. init must run first; otherwise
 * getPayPlatformClass logs an error and returns null.
 */
package com.velvonex.sdk.framework.configuration;

import android.content.Context;

import com.velvonex.sdk.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public class PayConfiguration extends BaseConfiguration {

	private static final String NATIVE_PAY_CLASS_PATH = "nativePay.properties";
	private static PayConfiguration instance;
	private static Properties properties;

	private PayConfiguration() {
	}

	public static PayConfiguration getInstance() {
		if (instance == null) {
			instance = new PayConfiguration();
		}
		return instance;
	}

	@Override
	public void init(Context context) throws JHConfigurationException {
		try (InputStream is = context.getAssets().open(NATIVE_PAY_CLASS_PATH)) {
			properties = new Properties();
			properties.load(is);
		} catch (IOException e) {
			e.printStackTrace();
			throw new JHConfigurationException("could not get properties in " +
					"assets named : " + NATIVE_PAY_CLASS_PATH);
		}
	}

	/**
	 * Scans every entry except "default" and returns the first key whose value, parsed as an int,
	 * equals payPlatform; for example, an entry X=3 with payPlatform 3 returns "X". With no match
	 * it returns the value of "default", or null if there is none. A non-numeric value throws
	 * NumberFormatException. The enumeration order of Properties is not fixed, so when two keys
	 * share a code either one may win.
	 */
	public String getPayPlatformClass(int payPlatform) {
		String result;
		if (properties != null) {
			Enumeration<?> keys = properties.propertyNames();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				if (!key.equals("default")) {
					String value = properties.getProperty(key);
					int platformCode = Integer.valueOf(value);
					if (platformCode == payPlatform) {
						return key;
					}
				}
			}
			result = properties.getProperty("default");
		} else {
			Log.e("must init startPay configuration first!");
			result = null;
		}
		return result;
	}
}
