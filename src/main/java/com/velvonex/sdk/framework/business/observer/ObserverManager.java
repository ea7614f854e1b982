/*
 * Fans event messages out to a list of observers, behind a lazily created singleton. The
 * constructor registers one observer for each of three analytics libraries, and only when
 * Class.forName finds that library's marker class. A library missing from the classpath is skipped
 * after its stack trace is printed. notifyObservers copies the list under the instance lock and
 * calls each observer's update outside the lock, so observers added during a round are not called
 * in that round.
 */
package com.velvonex.sdk.framework.business.observer;

import com.velvonex.sdk.facebooksocial.event.EventMessage;
import com.velvonex.sdk.facebooksocial.event.IObservable;
import com.velvonex.sdk.facebooksocial.event.IObserver;

import java.util.ArrayList;
import java.util.List;

public class ObserverManager implements IObservable {

    /**
     * Static but created in the constructor, so each new instance replaces the list.
     */
    private static List<IObserver> mObservers;
    private static ObserverManager mInstance;

    public static ObserverManager getInstance() {
        if (mInstance == null) {
            mInstance = new ObserverManager();
        }
        return mInstance;
    }

    private ObserverManager() {
        mObservers = new ArrayList<>();
        try {
            Class.forName("com.appsflyer.AppsFlyerLib");
            addObserver(new AppsFlyerObserver());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            Class.forName("com.facebook.FacebookSdk");
            addObserver(new FacebookEventObserver());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            Class.forName("com.ijunhai.sdk.datum.DatumInterface");
            addObserver(new VelvonexStatisticsObserver());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void addObserver(IObserver observer) {
        if (observer == null)
            throw new NullPointerException("observer == null");
        synchronized (this) {
            // An observer already in the list, by equals, is not added again.
            if (!mObservers.contains(observer))
                mObservers.add(observer);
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
        // With both fields null, the next getInstance builds a new manager with a new list and
        // registers the default observers again.
        mInstance = null;
    }

    @Override
    public void notifyObservers() {
        // An empty message (code 0), which every observer ignores.
        notifyObservers(new EventMessage());
    }

    @Override
    public void notifyObservers(EventMessage eventMessage) {
        IObserver[] arrLocal;
        synchronized (this) {
            // The array is sized and filled under the same lock that addObserver holds, so a
            // concurrent add cannot change the size between these two steps.
            int size = mObservers.size();
            arrLocal = new IObserver[size];
            mObservers.toArray(arrLocal);
        }

        if (arrLocal != null) {
            for (IObserver observer : arrLocal) {
                observer.update(this, eventMessage);
            }
        }
    }
}
