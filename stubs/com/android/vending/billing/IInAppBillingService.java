/*
 * Stand-in for Google Play's in-app billing service (billing API v3). No Play Store exists here, so the
 * billing that asInterface hands out answers unpaid: every call reports response code 3 (BILLING_UNAVAILABLE).
 * A test may bind a paid implementation (a Stub subclass, found through queryLocalInterface), in test code only.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return new Unpaid(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The billing of a device without Play Store: nothing can be bought or owned. */
        private static class Unpaid implements IInAppBillingService {

            private static final int BILLING_UNAVAILABLE = 3;

            private final IBinder binder;

            Unpaid(IBinder binder) {
                this.binder = binder;
            }

            private static Bundle unavailable() {
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
                return bundle;
            }

            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return BILLING_UNAVAILABLE;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                       String developerPayload) {
                return unavailable();
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                return unavailable();
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                return BILLING_UNAVAILABLE;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        }
    }
}
