package com.velvonex.sdk.framework.business.login;

import com.velvonex.sdk.iapi.account.ILogin;
import com.velvonex.sdk.utils.Constants;

/**
 * Gives a new ILogin for a Constants.LoginType on each call, so a caller can keep it for
 * onActivityResult.
 */
public class LoginFactory {

    public static ILogin getLoginInstance(int loginType) {
        if (loginType == Constants.LoginType.VELVONEX) {
            return new VelvonexLogin();
        } else if (loginType == Constants.LoginType.FACEBOOK) {
            return new FacebookLogin();
        } else if (loginType == Constants.LoginType.GOOGLE) {
            return new GoogleLogin();
        }
        throw new IllegalArgumentException("unknown login type " + loginType);
    }
}
