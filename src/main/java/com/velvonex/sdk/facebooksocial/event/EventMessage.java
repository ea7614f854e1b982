/*
 * Carries one event between observers: an int code in what and an untyped payload in obj.
 */
package com.velvonex.sdk.facebooksocial.event;

/**
 * 描述         事件消息
 */

public class EventMessage {

    public int what; // 事件类型
    public Object obj; // 持有context，userid

    public EventMessage() {
    }

    public EventMessage(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }
}
