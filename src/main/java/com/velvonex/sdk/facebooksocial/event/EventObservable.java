/*
 * Process-wide event hub: a lazily created single instance keeps a static observer list, seeded
 * with an EventObserver, and hands each posted EventMessage to a snapshot of that list. Observers
 * are added once each and removed singly or all at once. deleteObservers also drops the instance,
 * so the next getInstance builds a fresh list with a new default observer.
 */
package com.velvonex.sdk.facebooksocial.event;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述         可被观察的事件
 */

public class EventObservable implements IObservable {

    // 注册的观察者列表
    private static List<IObserver> mObservers;
    private static EventObservable mInstance;

    private EventObservable() {
        mObservers = new ArrayList<>();
        // 默认添加一个事件监听
        mObservers.add(new EventObserver());
    }


    public static EventObservable getInstance() {
        if (mInstance == null) {
            mInstance = new EventObservable();
        }
        return mInstance;
    }

    @Override
    public void addObserver(IObserver observer) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        // The contains check uses equals, so adding the same observer twice keeps one entry.
        synchronized (this) {
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }


    @Override
    public void deleteObserver(IObserver observer) {
        mObservers.remove(observer);
    }


    @Override
    public void deleteObservers() {
        mObservers.clear();
        mObservers = null;
        mInstance = null;
    }

    @Override
    public void notifyObservers() {
        // An empty message (code 0), which every observer ignores.
        notifyObservers(new EventMessage());
    }

    @Override
    public void notifyObservers(EventMessage message) {
        IObserver[] arrLocal;
        // 克隆一个列表
        synchronized (this) {
            int size = mObservers.size();
            arrLocal = new IObserver[size];
            // 拷贝到数组中
            mObservers.toArray(arrLocal);
        }
        // 遍历观察者接口执行扩展方法调用
        if (arrLocal != null) {
            for (IObserver observer : arrLocal) {
                observer.update(this, message);
            }
        }
    }
}
