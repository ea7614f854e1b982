package com.velvonex.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the example game under Robolectric and prints what happened: the SDK's and the engine's
 * log lines, then the screen the SDK opened for the login.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() {
        ShadowLog.stream = System.out;
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Intent opened = shadowOf(game).getNextStartedActivity();
        System.out.println("Login screen opened: "
                + (opened == null ? "none" : opened.getComponent().getClassName()));
    }
}
