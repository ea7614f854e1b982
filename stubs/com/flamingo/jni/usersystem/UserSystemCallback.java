/* Stand-in for the game engine's UserSystemCallback: in the engine nativeCallback goes to native code; here each call
 * is printed to System.out and recorded, and getCalls() lists the calls so far. */
package com.flamingo.jni.usersystem;

import java.util.ArrayList;
import java.util.List;

public final class UserSystemCallback {

    private static final UserSystemCallback INSTANCE = new UserSystemCallback();

    private final List<Call> calls = new ArrayList<>();

    private UserSystemCallback() {}

    public static UserSystemCallback getInstance() {
        return INSTANCE;
    }

    public synchronized void nativeCallback(int action, int status, String json) {
        System.out.println("UserSystemCallback.nativeCallback action=" + action + " status=" + status + " json=" + json);
        calls.add(new Call(action, status, json));
    }

    public synchronized List<Call> getCalls() {
        return new ArrayList<>(calls);
    }

    public static final class Call {
        public final int action;
        public final int status;
        public final String json;

        Call(int action, int status, String json) {
            this.action = action;
            this.status = status;
            this.json = json;
        }
    }
}
