package com.velvonex.sdk.iapi;

import android.content.Context;
import android.content.Intent;

/**
 * An SDK action. VelvonexSDK routes onActivityResult to the action whose isHandleActivityResult
 * accepts the request code; screens are started for result with getActionRequestCode.
 */
public interface IAction {

    void setGameContext(Context context);

    Context getGameContext();

    int getActionRequestCode();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean isHandleActivityResult(int requestCode);
}
