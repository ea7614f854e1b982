/* Stand-in for the Facebook SDK's FacebookSdk: sdkInitialize marks the SDK as initialised; nothing else is set up. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile boolean initialized;

    private FacebookSdk() {}

    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
