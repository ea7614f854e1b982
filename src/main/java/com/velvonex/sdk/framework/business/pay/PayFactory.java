/*
 * Creates the IPay for a platform code: it looks up the class name in PayConfiguration, loads the
 * class by reflection and calls its no-argument constructor. It returns null when no class is
 * configured, when the class cannot be loaded or instantiated, or when it does not implement IPay.
 */
package com.velvonex.sdk.framework.business.pay;

import com.velvonex.sdk.framework.configuration.PayConfiguration;
import com.velvonex.sdk.iapi.pay.IPay;

public class PayFactory {

    public static IPay getIpayInstance(int platform) {
        IPay ipay = null;
        try {
            String payPlatformClass = PayConfiguration.getInstance().getPayPlatformClass(platform);
            if (payPlatformClass == null) {
                throw new ClassNotFoundException("can't get class for platform"+platform);
            }
            Class<IPay> superClass = IPay.class;
            Class<?> nowClass = Class.forName(payPlatformClass);
            // The type is checked before any instance is made, so a class that is not an IPay is
            // never constructed.
            boolean isImplementInterface = superClass.isAssignableFrom(nowClass);
            if (isImplementInterface) {
                ipay = (IPay) nowClass.newInstance();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return ipay;
    }
}
