/* Stand-in for the Facebook SDK's CallbackManager: takes the activity results of login and dialogs and hands each to
 * the callback registered under its request code (see com.facebook.internal.CallbackManagerImpl). */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
