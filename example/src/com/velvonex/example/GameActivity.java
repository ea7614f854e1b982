package com.velvonex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelvero.usersystem.UserSystem;
import com.velvonex.sdk.framework.VelvonexSDK;

/**
 * The example game: it does the game's part and no more. The engine creates the user system and
 * hands it this Activity; the game starts the SDK, asks for a login, and passes its lifecycle and
 * activity results on to the SDK.
 */
public class GameActivity extends Activity {

    private static final String TAG = "ExampleGame";

    private UserSystem userSystem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSystem = new UserSystem();
        userSystem.setActivity(this);
        userSystem.initSDK();
        VelvonexSDK.newInstance().onCreate(savedInstanceState);
        userSystem.login();
    }

    public UserSystem getUserSystem() {
        return userSystem;
    }

    @Override
    protected void onPause() {
        super.onPause();
        VelvonexSDK.newInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VelvonexSDK.newInstance().onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "activity result: request " + requestCode + ", result " + resultCode);
        VelvonexSDK.newInstance().onActivityResult(requestCode, resultCode, data);
    }
}
