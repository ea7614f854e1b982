/* Stand-in for the Facebook SDK's FacebookDialogBase: show starts com.facebook.FacebookActivity for a result under
 * the request code given to registerCallback; the result reaches the callback through the CallbackManager. */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

public abstract class FacebookDialogBase<CONTENT, RESULT> {

    protected final Activity activity;
    private int requestCode;

    protected FacebookDialogBase(Activity activity) {
        this.activity = activity;
    }

    public final void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback,
                                       int requestCode) {
        this.requestCode = requestCode;
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode,
                (resultCode, data) -> FacebookActivity.deliver(resultCode, data, callback, this::result));
    }

    public final void show(CONTENT content) {
        activity.startActivityForResult(request(content), requestCode);
    }

    /** The FacebookActivity intent that asks for this dialog with the content. */
    protected abstract Intent request(CONTENT content);

    /** The success result read from the FacebookActivity's result intent. */
    protected abstract RESULT result(Intent data);
}
