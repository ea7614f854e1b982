/*
 * Checks the SDK's init, its answers to calls made before init, and the pay platform lookup, each
 * on a plain Robolectric activity instead of the sample game. Before each test the static SDK
 * instance is cleared by reflection and a new one is taken, so every test starts uninitialised.
 * Callbacks append "code message" or "name code" strings to results in the order they arrive, and
 * the asserts compare that list.
 */
package com.velvonex.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;

import com.velvonex.sdk.facebooksocial.event.EventMessage;
import com.velvonex.sdk.facebooksocial.event.IObserver;
import com.velvonex.sdk.framework.business.action.AccountAction;
import com.velvonex.sdk.framework.business.observer.ObserverManager;
import com.velvonex.sdk.framework.business.pay.GooglePlayPay;
import com.velvonex.sdk.framework.business.pay.PayFactory;
import com.velvonex.sdk.framework.configuration.PayConfiguration;
import com.velvonex.sdk.iapi.common.ISDKInterfaces;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Unlike the other tests, this class does not extend GameTest, so no sample game is set up here.
 */
@RunWith(RobolectricTestRunner.class)
public class VelvonexSDKInitTest {

    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty list.
     */
    private final List<String> results = new ArrayList<>();
    private ISDKInterfaces sdk;

    @Before
    public void freshSdk() throws Exception {
        Field instance = VelvonexSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Calling newInstance after the field is cleared gives an SDK that has not been
        // initialised.
        sdk = VelvonexSDK.newInstance();
    }

    private Activity game() {
        // The activity is created, started and resumed by setup(). Its assets are the test app's
        // own, so the shipped configuration can be read.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initReadsShippedConfigurationOnceAndRejectsNullContext() {
        Activity game = game();
        // A null context is answered at once with code 101.
        sdk.init(null, (code, r) -> results.add(code + " " + r.getMessage()));
        sdk.init(game, (code, r) -> results.add(code + " " + r.getMessage()));
        // A second init on the same SDK reports that it is already initialised, still with code
        // 100.
        sdk.init(game, (code, r) -> results.add(code + " " + r.getMessage()));
        assertEquals(101, Integer.parseInt(results.get(0).split(" ")[0]));
        assertEquals("100 VelvonexSDK init success", results.get(1));
        assertEquals("100 VelvonexSDK is already init", results.get(2));
        // The app id read during init is 1001.
        assertEquals("1001", sdk.getAppId());
    }

    /** A game whose assets lack the SDK's configuration files. */
    public static class UnconfiguredGame extends Activity {
        @Override
        public AssetManager getAssets() {
            // The system's assets hold none of the app's files, so init finds no configuration and
            // answers 101.
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    public void initAfterAFailedInitReadsTheConfigurationAndALoginResultWithoutLoginIsDropped() throws Exception {
        Field account = AccountAction.class.getDeclaredField("instance");
        account.setAccessible(true);
        // Clears the static AccountAction instance so that no login from an earlier test can
        // answer the stray account result below.
        account.set(null, null);
        sdk.init(Robolectric.buildActivity(UnconfiguredGame.class).setup().get(), (code, r) -> results.add("init " + code));
        // A login on the SDK whose init failed answers 1.
        sdk.login((code, r) -> results.add("login " + code));
        // An init after the failed one still reads the configuration and succeeds with code 100.
        sdk.init(game(), (code, r) -> results.add("init " + code + " " + r.getMessage()));
        // a login screen's result that no login of this process asked for (the process was recreated)
        sdk.onActivityResult(AccountAction.ACCOUNT_REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("status_code", 0));
        // The unrequested account result adds nothing, so the list ends with the successful init.
        assertEquals("[init 101, login 1, init 100 VelvonexSDK init success]", results.toString());
    }

    @Test
    public void callsBeforeInitAnswerWithoutWork() {
        List<Integer> events = new ArrayList<>();
        // Records the what of every message the observer manager broadcasts while the early calls
        // run.
        IObserver observer = new IObserver() {
            @Override
            public void update(com.velvonex.sdk.facebooksocial.event.IObservable o, EventMessage message) {
                events.add(message.what);
            }
        };
        ObserverManager.getInstance().addObserver(observer);
        try {
            sdk.login((code, r) -> results.add("login " + code));
            sdk.pay(new Bundle(), (code, r) -> results.add("pay " + code));
            Bundle role = new Bundle();
            // Action 8 is the one the bridge uses for entering a server. Before init this upload
            // must broadcast nothing.
            role.putInt("action", 8);
            sdk.uploadUserData(role);
        } finally {
            // Removed in finally so that the observer does not outlive the test in the static
            // manager.
            ObserverManager.getInstance().deleteObserver(observer);
        }
        // Login answers 1 and pay answers 202. uploadUserData takes no callback, so its only
        // effect could have been a broadcast, and none was seen.
        assertEquals("[login 1, pay 202]", results.toString());
        assertTrue(events.isEmpty());
        assertEquals(-1, sdk.getUserType());
    }

    @Test
    public void payPlatformComesFromNativePayPropertiesWithDefault() throws Exception {
        // Loads the pay configuration from this activity's assets before the lookups.
        PayConfiguration.getInstance().init(game());
        String google = GooglePlayPay.class.getName();
        assertEquals(google, PayConfiguration.getInstance().getPayPlatformClass(1));
        // Platform 42 resolves to the same Google Play class as platform 1, and PayFactory builds
        // a GooglePlayPay for both numbers.
        assertEquals(google, PayConfiguration.getInstance().getPayPlatformClass(42));
        assertTrue(PayFactory.getIpayInstance(1) instanceof GooglePlayPay);
        assertTrue(PayFactory.getIpayInstance(42) instanceof GooglePlayPay);
    }
}
