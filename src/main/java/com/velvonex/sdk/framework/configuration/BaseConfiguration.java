/*
 * Base for configurations that load their settings from a Context in init.
 */
package com.velvonex.sdk.framework.configuration;

import android.content.Context;

public abstract class BaseConfiguration {

	abstract void init(Context context) throws JHConfigurationException;

}
