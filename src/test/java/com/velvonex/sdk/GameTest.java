package com.velvonex.sdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.velvonex.example.GameActivity;
import com.velvonex.sdk.framework.business.login.AccountManager;
import com.velvonex.sdk.ui.account.AccountIndexActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the example game as a player would (init, onCreate, login through the UserSystem) against the
 * backend stand-in, and routes screen results back through the game Activity's onActivityResult.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

    /** Singletons whose state would otherwise carry one test's game Activity into the next. */
    private static final String[] SINGLETONS = {
            "com.velvonex.sdk.framework.VelvonexSDK",
            "com.velvonex.sdk.framework.business.action.AccountAction",
            "com.velvonex.sdk.framework.business.action.PayAction",
            "com.velvonex.sdk.framework.business.action.ExitAction",
            "com.velvonex.sdk.facebooksocial.action.FacebookSocialAction",
            "com.velvonex.sdk.facebooksocial.event.EventObservable",
            "com.velvonex.sdk.framework.business.observer.ObserverManager",
            "com.velvonex.sdk.framework.business.login.AccountManager",
            "com.velvonex.sdk.framework.business.login.BindAccountManager",
            "com.velvonex.sdk.framework.business.pay.PayManager",
            "com.velvonex.sdk.framework.business.db.EventDao",
            "com.velvonex.sdk.framework.configuration.PayConfiguration",
            "com.velvonex.sdk.framework.configuration.ActionClassConfiguration",
            "com.velvonex.sdk.common.SdkInfo",
            "com.velvonex.sdk.common.DeviceInfo",
            "com.velvonex.sdk.utils.FileUtil",
            "com.velvonex.sdk.ui.pay.DialogHelper",
            "com.velvonex.sdk.ui.pay.NativePayUIHelper",
    };

    protected GameActivity game;
    private final Map<Activity, Intent> startedBy = new HashMap<>();

    @Before
    public void startGame() throws Exception {
        startGame(null);
    }

    /** Starts the game afresh, from the given intent (e.g. an app link) when there is one. */
    protected void startGame(Intent intent) throws Exception {
        for (String name : SINGLETONS) {
            Class<?> cls = Class.forName(name);
            for (Field f : cls.getDeclaredFields()) {
                int m = f.getModifiers();
                Class<?> t = f.getType();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && (t.isAssignableFrom(cls)
                        || Context.class.isAssignableFrom(t) || t == Properties.class
                        || t == SharedPreferences.class || android.app.Dialog.class.isAssignableFrom(t))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        com.velvonex.sdk.utils.Constants.DEBUG = false;
        game = (intent == null ? Robolectric.buildActivity(GameActivity.class)
                : Robolectric.buildActivity(GameActivity.class, intent)).setup().get();
        shadowOf(game).clearNextStartedActivities();
    }

    /** Idles the main looper until the condition holds (callbacks from other threads arrive this way). */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen the SDK last started from the game, as Android would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Class<T> screen) {
        ShadowActivity.IntentForResult started = shadowOf(game).peekNextStartedActivityForResult();
        assertNotNull("no screen started", started);
        assertTrue("started " + started.intent.getComponent(),
                started.intent.getComponent().getClassName().equals(screen.getName()));
        shadowOf(game).getNextStartedActivityForResult();
        T opened = Robolectric.buildActivity(screen, started.intent).setup().get();
        startedBy.put(opened, started.intent);
        return opened;
    }

    /** Hands a finished screen's result to the game Activity, which passes it to the SDK. */
    protected void returnToGame(Activity screen) {
        ShadowActivity s = shadowOf(screen);
        assertTrue("screen still open", screen.isFinishing());
        shadowOf(game).receiveResult(startedBy.get(screen), s.getResultCode(), s.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine asks for a login and the player logs in as a new guest; returns the guest's name. */
    protected String guestLogin() {
        game.getUserSystem().login();
        AccountIndexActivity index = open(AccountIndexActivity.class);
        ((CheckBox) index.findViewById(R.id.protocol_confirm)).setChecked(true);
        click(index, R.id.fastlogin_img);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.enter_game) != null);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.enter_game).performClick());
        returnToGame(index);
        return AccountManager.newInstance(game).getUserInfo().getUserName();
    }

    protected static void click(Activity screen, int id) {
        View v = screen.findViewById(id);
        assertNotNull("no view " + id, v);
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GET on the backend stand-in (e.g. /standin/codes), as a player or tester reads it. */
    public static String backend(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.vendor.example" + path).openConnection();
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
