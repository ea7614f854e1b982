/*
 * Callback invoked by an IObservable with itself and the message being delivered.
 */
package com.velvonex.sdk.facebooksocial.event;

/**
 * 描述         事件监听
 */

public interface IObserver {

    void update(IObservable observable, EventMessage message);

}
