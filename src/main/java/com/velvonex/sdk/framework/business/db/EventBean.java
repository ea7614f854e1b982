/*
 * Carries one stored event between the event table and the code that reads or writes it, with no
 * logic beyond getters and setters; the event's owner is kept as both uid and user name.
 */
package com.velvonex.sdk.framework.business.db;

/**
 * One row of the event table (see DBHelper). createTime is in unix seconds; isSend is 0 or 1.
 */
public class EventBean {

    private int id;
    private String uid;
    private String userName;
    private String name;
    /**
     * An int flag rather than a boolean, matching the 0 or 1 stored in the table.
     */
    private int isSend;
    private int type;
    /**
     * The int holds unix seconds, not milliseconds; a millisecond value would not fit in it.
     */
    private int createTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsSend() {
        return isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }
}
