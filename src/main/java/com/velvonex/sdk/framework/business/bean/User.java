package com.velvonex.sdk.framework.business.bean;

/**
 * The game's own login of the user (uid, name, session id), handed over through onLoginRsp.
 */
public class User {

    private String uid;
    private String name;
    private String sessionId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public String toString() {
        return "User{uid='" + uid + "', name='" + name + "', sessionId='" + sessionId + "'}";
    }
}
