/*
 * Unchecked exception for failures to load or look up configuration, so callers are not forced to
 * catch it.
 */
package com.velvonex.sdk.framework.configuration;

public class JHConfigurationException extends RuntimeException {

	public JHConfigurationException() {
		super();
	}

	public JHConfigurationException(String msg) {
		super(msg);
	}

	public JHConfigurationException(Exception e) {
		super(e);
	}
}
