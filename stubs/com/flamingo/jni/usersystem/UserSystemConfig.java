/* Stand-in for the game engine's UserSystemConfig: the action and status codes a user system reports to the engine. */
package com.flamingo.jni.usersystem;

public final class UserSystemConfig {

    private UserSystemConfig() {}

    public static final class USAction {
        public static final int kActionLogin = 1;
        public static final int kActionLogout = 2;
        public static final int kActionPurchase = 3;

        private USAction() {}
    }

    public static final class USStatusCode {
        public static final int kStatusSuccess = 0;
        public static final int kStatusFail = 1;
        public static final int kStatusCancel = 2;

        private USStatusCode() {}
    }
}
