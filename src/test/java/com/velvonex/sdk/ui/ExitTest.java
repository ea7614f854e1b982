/*
 * Opens the exit screen three times through the SDK's exit call and records the code that each way
 * of leaving reports. The confirm button gives 14, while the cancel button and the back key each
 * give 15.
 */
package com.velvonex.sdk.ui;

import static org.junit.Assert.assertEquals;

import com.velvonex.sdk.GameTest;
import com.velvonex.sdk.R;
import com.velvonex.sdk.framework.VelvonexSDK;
import com.velvonex.sdk.ui.account.ExitActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ExitTest extends GameTest {

    private final List<Integer> codes = new ArrayList<>();

    /**
     * Each call registers a new callback and then opens the screen that the exit call starts.
     */
    private ExitActivity exit() {
        VelvonexSDK.newInstance().exit((code, result) -> codes.add(code));
        return open(ExitActivity.class);
    }

    @Test
    public void confirmExitsCancelAndBackContinue() {
        ExitActivity screen = exit();
        click(screen, R.id.exit_confirm);
        returnToGame(screen);
        screen = exit();
        click(screen, R.id.exit_cancel);
        returnToGame(screen);
        screen = exit();
        screen.onBackPressed();
        returnToGame(screen);
        assertEquals("[14, 15, 15]", codes.toString());
    }
}
