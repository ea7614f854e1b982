/* Stand-in for the game engine's UserSystemBase: the engine creates the platform's user system (a subclass), hands it
 * the game Activity and the debug switch, and calls these methods for the native side; results go back through
 * UserSystemCallback. The base does nothing. */
package com.flamingo.jni.usersystem;

import android.app.Activity;

public class UserSystemBase {

    protected Activity mActivity;
    protected boolean isDebugMode;

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setDebugMode(boolean debugMode) {
        isDebugMode = debugMode;
    }

    public void initSDK() {
    }

    public void login() {
    }

    public void logout() {
    }

    public void extraAPI(int flag, String msg) {
    }

    public void purchase(String productInfo, int handle) {
    }
}
