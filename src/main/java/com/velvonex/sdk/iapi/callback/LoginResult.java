/*
 * Pairs the logged-in account with a message for login callbacks; toString prints the account
 * through UserInfo's own toString, so the password stays out of logs.
 */
package com.velvonex.sdk.iapi.callback;

import com.velvonex.sdk.common.UserInfo;

import java.io.Serializable;

/**
 * Serializable: it travels in an Intent under "user_info".
 */
public class LoginResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * UserInfo is Serializable too, which this field needs for the whole result to go in an
     * Intent.
     */
    private UserInfo userInfo;
    private String message;

    public LoginResult(UserInfo userInfo, String message) {
        this.userInfo = userInfo;
        this.message = message;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoginResult{userInfo=" + userInfo + ", message='" + message + "'}";
    }
}
