/*
 * Contract for an event source that registers observers and pushes EventMessage objects to them.
 */
package com.velvonex.sdk.facebooksocial.event;

/**
 * 描述         可被观察的事件
 */

public interface IObservable {

    void addObserver(IObserver observer);

    void deleteObserver(IObserver observer);

    void deleteObservers();

    void notifyObservers();

    void notifyObservers(EventMessage message);

}
