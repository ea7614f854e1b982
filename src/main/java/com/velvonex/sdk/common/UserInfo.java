package com.velvonex.sdk.common;

import java.io.Serializable;

/**
 * The logged-in account. Stored as JSON by AccountManager (Gson), so the field names are the keys.
 * password holds the MD5 that StringUtil.generatePassword gives.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userName;
    private String nickName;
    private String password;
    private String tempToken;
    private String openId;
    private int userType;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTempToken() {
        return tempToken;
    }

    public void setTempToken(String tempToken) {
        this.tempToken = tempToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * One of Constants.UserType.
     */
    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Leaves the password out, as this goes to the log.
     */
    @Override
    public String toString() {
        return "UserInfo{userName='" + userName + "', nickName='" + nickName + "', openId='" + openId
                + "', userType=" + userType + ", tempToken='" + tempToken + "'}";
    }
}
