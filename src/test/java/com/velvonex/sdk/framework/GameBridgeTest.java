/*
 * Drives the running sample game through its engine-side user system and checks what reaches the
 * engine callback, the three analytics recorders and the SDK's log. Each test saves the count of
 * recorded engine calls and reads only the calls after it. It clears the static records of
 * AppsFlyerLib, AppEventsLogger and DatumInterface before it inspects them, because those records
 * outlive a test. Clearing the SDK's static instance by reflection gives a test an SDK that was
 * never initialised. The payment test goes through the real pay screen's JavaScript interface and
 * posts the same forms the page's script would post.
 */
package com.velvonex.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.flamingo.jni.usersystem.UserSystemCallback;
import com.ijunhai.sdk.datum.DatumInterface;
import com.velvonex.example.GameActivity;
import com.velvonex.sdk.GameTest;
import com.velvonex.sdk.R;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.framework.business.bean.User;
import com.velvonex.sdk.framework.business.http.JavaScriptInterface;
import com.velvonex.sdk.framework.business.login.AccountManager;
import com.velvonex.sdk.framework.business.observer.ObserverManager;
import com.velvonex.sdk.iapi.common.ISDKInterfaces;
import com.velvonex.sdk.ui.pay.PayActivity;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;

/** The engine bridge (UserSystem), the analytics observers, the lifecycle and the SDK's getters. */
public class GameBridgeTest extends GameTest {

    /** A game whose packaged configuration cannot be read. */
    public static class UnreadableConfigGame extends GameActivity {
        /**
         * Every asset lookup of this activity goes to the empty manager below, so setup takes the
         * unreadable-configuration path that the first test checks.
         */
        @Override
        public AssetManager getAssets() {
            return new AssetManager(); // holds no app assets: action.properties is not found
        }
    }

    /**
     * Returns a subList view of the recorder's list. Adding to the backing list invalidates an
     * earlier view, so the tests take a new view after each step. The value of from must not
     * exceed the current count, or subList throws.
     */
    private static List<UserSystemCallback.Call> engineCallsSince(int from) {
        List<UserSystemCallback.Call> calls = UserSystemCallback.getInstance().getCalls();
        return calls.subList(from, calls.size());
    }

    /** Drops the SDK instance, so the next call meets an SDK that was never initialised. */
    private static void resetSdk() throws Exception {
        Field instance = VelvonexSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null target is accepted only because instance is a static field.
        instance.set(null, null);
    }

    /**
     * Tests save this count as the starting index for engineCallsSince.
     */
    private static int engineCalls() {
        return UserSystemCallback.getInstance().getCalls().size();
    }

    /**
     * Empties the static settings and event lists of all three analytics recorders, so that later
     * asserts see only the events from the test's own steps.
     */
    private static void clearObserverSdks() {
        AppsFlyerLib.getInstance().customerUserId = null;
        AppsFlyerLib.getInstance().devKey = null;
        AppsFlyerLib.getInstance().events.clear();
        AppEventsLogger.activatedApps.clear();
        AppEventsLogger.events.clear();
        DatumInterface.analysisId = null;
        DatumInterface.calls.clear();
    }

    /**
     * Lists the first element of each recorded call, the event name. For example, two calls named
     * order and pay give "[order, pay]".
     */
    private static String names(List<Object[]> calls) {
        List<Object> names = new ArrayList<>();
        for (Object[] call : calls) names.add(call[0]);
        return names.toString();
    }

    /**
     * Throws on an empty list, so use it only once an event is expected.
     */
    private static Object[] last(List<Object[]> calls) {
        return calls.get(calls.size() - 1);
    }

    /**
     * Scans every log line under the SDK's tag and returns the text after prefix from the last
     * matching line, or null if no line starts with prefix. Later lines win, so a value logged
     * twice gives its newest form.
     */
    private static String sdkLog(String prefix) {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VelvonexSDK")) {
            if (item.msg.startsWith(prefix)) found = item.msg.substring(prefix.length());
        }
        return found;
    }

    /**
     * Sends form as an application/x-www-form-urlencoded body and parses the whole response as one
     * JSON object. Keys and values are URL-encoded in UTF-8, and values become text through
     * String.valueOf.
     */
    private static JSONObject post(String url, Map<String, Object> form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> e : form.entrySet()) {
            // An ampersand goes before every pair except the first. For example, {a=1, b=2}
            // becomes a=1&b=2, in the map's iteration order.
            body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput lets the connection send a body, which also makes the request a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // The \A delimiter makes Scanner return the entire stream as one token. An empty response
        // would make next() throw.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    @Test
    public void initSuccessOnlyLogsAndUnreadableConfigAlertFinishesGameAndKillsProcess() throws Exception {
        // The normal start leaves only a success log with code 100, no alert, and a game that is
        // still running.
        assertTrue(ShadowLog.getLogsForTag("UserSystem").toString().contains("initSdk retCode = 100"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(game.isFinishing());

        resetSdk();
        ActivityController<UnreadableConfigGame> broken = Robolectric.buildActivity(UnreadableConfigGame.class);
        try {
            broken.setup();
        } catch (NullPointerException e) {
            // VelvonexSDK.onCreate, which the game calls right after initSDK, needs a completed init.
        }
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        // Showing the alert does not kill the process; only the player's press on it does.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        // Idling the main looper runs any work the click posted, so the dismissal, the finish and
        // the kill can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        assertTrue(broken.get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void loginSendsTheUrlEncodedTempTokenToTheEngineAndLogoutSucceedsAtOnce() throws Exception {
        clearObserverSdks();
        // Saved so that only this test's engine calls are inspected.
        int before = engineCalls();
        // Before any login the user type reads -1.
        assertEquals(-1, VelvonexSDK.newInstance().getUserType());
        guestLogin();

        List<UserSystemCallback.Call> calls = engineCallsSince(before);
        assertEquals(1, calls.size());
        assertEquals(1, calls.get(0).action);  // kActionLogin
        assertEquals(0, calls.get(0).status);  // kStatusSuccess
        // The engine receives its payload as JSON text.
        JSONObject json = new JSONObject(calls.get(0).json);
        assertEquals("velvonex_hw", json.getString("us_type"));
        String token = AccountManager.newInstance(game).getUserInfo().getTempToken();
        // The token sent to the engine must be the one the backend issued, as shown by the
        // backend's state endpoint.
        assertTrue(backend("/standin/state").contains("\"tmp_token\":\"" + token + "\""));
        assertEquals(URLEncoder.encode(token, "UTF-8"), json.getString("tokenKey"));
        // URLEncoder writes each "=" as %3D, so this checks that a token ending in two equals
        // signs was encoded before it was handed over.
        assertTrue(json.getString("tokenKey").endsWith("%3D%3D"));
        assertEquals(1, VelvonexSDK.newInstance().getUserType()); // guest

        // the observers hear of the login (5)
        assertEquals("af_login", last(AppsFlyerLib.getInstance().events)[0]);
        assertEquals("fb_mobile_complete_registration", last(AppEventsLogger.events)[0]);
        Object[] login = last(DatumInterface.calls);
        assertEquals("login", login[0]);
        assertEquals(AccountManager.newInstance(game).getUserInfo().getUserName(), ((Map<?, ?>) login[1]).get("user_name"));
        assertEquals(1, ((Map<?, ?>) login[1]).get("user_type"));

        // A logout is reported to the engine at once as a success, with no screen in between.
        game.getUserSystem().logout();
        calls = engineCallsSince(before);
        assertEquals(2, calls.size());
        assertEquals(2, calls.get(1).action);  // kActionLogout
        assertEquals(0, calls.get(1).status);

        // any other login result (here 1: the SDK was not initialised) reaches the engine as a failure
        resetSdk();
        game.getUserSystem().login();
        // The bridge logs the raw result code it received before it maps that code to a failure.
        assertTrue(ShadowLog.getLogsForTag("UserSystem").toString().contains("login retCode = 1"));
        calls = engineCallsSince(before);
        assertEquals(3, calls.size());
        assertEquals(1, calls.get(2).action);  // kActionLogin
        assertEquals(1, calls.get(2).status);  // kStatusFail
    }

    @Test
    public void extraApiUploadsRoleDataAndKeepsTheVerifiedUser() throws Exception {
        clearObserverSdks();
        String role = "{\"userId\":\"u1\",\"roleId\":\"r7\",\"roleName\":\"Knight\",\"uServerId\":\"s3\",\"roleLevel\":\"12\"}";
        game.getUserSystem().extraAPI(101, role); // enter server: action 8
        // Entering a server sends one Facebook level event whose fb_level is the roleLevel, which
        // is 12 here.
        assertEquals("[fb_mobile_level_achieved]", names(AppEventsLogger.events));
        assertEquals("12", ((Bundle) AppEventsLogger.events.get(0)[2]).getString("fb_level"));
        assertEquals("[enter_server]", names(DatumInterface.calls));
        Map<?, ?> entered = (Map<?, ?>) DatumInterface.calls.get(0)[1];
        // Joined into one string so that a single assert shows every field that differs.
        assertEquals("u1 s3 r7 Knight 12", entered.get("user_id") + " " + entered.get("server_id") + " "
                + entered.get("role_id") + " " + entered.get("role_name") + " " + entered.get("role_rank"));

        game.getUserSystem().extraAPI(100, role); // create role: action 9
        assertEquals("[enter_server, create_role]", names(DatumInterface.calls));

        // The same enter-server upload without roleLevel, and then code 102, add no event
        // anywhere. The counts stay at one Facebook event and two DatumInterface calls, and
        // AppsFlyer records nothing.
        game.getUserSystem().extraAPI(101, "{\"userId\":\"u1\",\"roleId\":\"r7\",\"roleName\":\"Knight\",\"uServerId\":\"s3\"}");
        game.getUserSystem().extraAPI(102, role);
        assertEquals(1, AppEventsLogger.events.size());
        assertEquals(2, DatumInterface.calls.size());
        assertTrue(AppsFlyerLib.getInstance().events.isEmpty());

        // Code 103 stores the game's verified user, copying uid, name and sessionId into the
        // account manager's User.
        game.getUserSystem().extraAPI(103, "{\"uid\":\"42\",\"name\":\"alice\",\"sessionId\":\"tok+1\"}");
        User user = AccountManager.newInstance(game).getUser();
        assertEquals("42 alice tok+1", user.getUid() + " " + user.getName() + " " + user.getSessionId());
        // A second 103 call without a sessionId leaves the stored user as it was, so the uid stays
        // 42.
        game.getUserSystem().extraAPI(103, "{\"uid\":\"43\",\"name\":\"bob\"}");
        assertEquals("42", AccountManager.newInstance(game).getUser().getUid());
    }

    @Test
    public void observersReceiveLifecycleOrderAndPaySuccess() throws Exception {
        clearObserverSdks();
        startGame(); // a fresh game: create (1) and resume (3)
        assertEquals(DeviceInfo.getInstance(game).getDeviceUUID(), AppsFlyerLib.getInstance().customerUserId);
        // UUID.fromString throws unless the customer id is in UUID form.
        UUID.fromString(AppsFlyerLib.getInstance().customerUserId);
        assertEquals("sample-appsflyer-key", AppsFlyerLib.getInstance().devKey);
        // Facebook activation is recorded once, for the game's own package.
        assertEquals("[" + game.getPackageName() + "]", AppEventsLogger.activatedApps.toString());
        assertEquals("sample-analysis-id", DatumInterface.analysisId);
        // A pause and a resume through the instrumentation append onPause and onResume after the
        // init and the first onResume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
        assertEquals("[init, onResume, onPause, onResume]", names(DatumInterface.calls));
        ObserverManager.getInstance().notifyObservers(); // a bare notification: no observer acts on it
        assertEquals("[init, onResume, onPause, onResume]", names(DatumInterface.calls));

        guestLogin();
        // Stores a game user with sessionId s, which the purchase JSON below passes on as
        // tokenKey.
        game.getUserSystem().extraAPI(103, "{\"uid\":\"7\",\"name\":\"guest\",\"sessionId\":\"s\"}");
        // Cleared after the login so that only the purchase's events are counted below.
        clearObserverSdks();
        // Switches the backend to web payment. The finally block switches it back to channel mode
        // even if the purchase fails, so later tests are not affected.
        assertTrue(backend("/standin/pay-mode?value=web").contains("web"));
        try {
            game.getUserSystem().purchase("{\"roleId\":\"r1\",\"roleName\":\"Mage\",\"uServerId\":\"s1\",\"orderId\":\"cp-1\","
                    + "\"productId\":\"gem.pack\",\"productName\":\"Gems\",\"productDesc\":\"60 gems\",\"payMoney\":6.48,"
                    + "\"notifyURL\":\"http://game.example/notify\",\"tokenKey\":\"s\",\"roleLevel\":3}", 1);
            // Waits until the game has started an activity for result, which is the pay screen
            // opened next.
            waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        } finally {
            backend("/standin/pay-mode?value=channel");
        }
        PayActivity pay = open(PayActivity.class);
        ViewGroup content = pay.findViewById(android.R.id.content);
        // The pay screen's first content child is its WebView, and the WebView's shadow holds the
        // JavaScript object that the page calls.
        ShadowWebView web = shadowOf((WebView) content.getChildAt(0));
        JavaScriptInterface page = (JavaScriptInterface) web.getJavascriptInterface(JavaScriptInterface.INTERFACE_NAME);

        // what the pay page's script does
        JSONObject params = new JSONObject(page.getOrderParams(3));
        Map<String, Object> form = new HashMap<>();
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            form.put(key, params.get(key));
        }
        form.put("platform", 3);
        // The web order answer carries content.order_id, which the page hands back through
        // notifyGetOrderSuccess.
        String orderId = post("https://pay.vendor.example/Api/webOrder", form).getJSONObject("content").getString("order_id");
        page.notifyGetOrderSuccess(orderId);
        Map<String, Object> paid = new HashMap<>();
        paid.put("order_id", orderId);
        // A ret of 1 from webPay is the answer this flow expects before the page reports
        // status_code 1 through notifyPayResult.
        assertEquals(1, post("https://pay.vendor.example/Api/webPay", paid).getInt("ret"));
        page.notifyPayResult("{\"status_code\":1,\"msg\":\"ok\",\"order_id\":\"" + orderId + "\"}");
        // The pay result is handled on the main thread. Idling that thread lets the observers
        // receive the order and pay events before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // order (7)
        assertEquals("[fb_mobile_initiated_checkout, fb_mobile_purchase]", names(AppEventsLogger.events));
        // The checkout event carries payMoney 6.48 as a double and the productId as fb_content_id.
        assertEquals(6.48, (Double) AppEventsLogger.events.get(0)[1], 1e-9);
        assertEquals("gem.pack", ((Bundle) AppEventsLogger.events.get(0)[2]).getString("fb_content_id"));
        assertEquals("[order, pay]", names(DatumInterface.calls));
        Map<?, ?> order = (Map<?, ?>) DatumInterface.calls.get(0)[1];
        // The DatumInterface order amount is 648, which is payMoney 6.48 times 100, and the
        // currency is USD.
        assertEquals(orderId + " 648 USD", order.get("order_id") + " " + order.get("amount") + " " + order.get("currency_code"));
        // pay success (4)
        Object[] purchase = AppsFlyerLib.getInstance().events.get(0);
        assertEquals("af_purchase", purchase[0]);
        Map<?, ?> revenue = (Map<?, ?>) purchase[1];
        assertEquals(6.48, (Double) revenue.get("af_revenue"), 1e-9);
        assertEquals("Gems gem.pack USD", revenue.get("af_content_type") + " " + revenue.get("af_content_id") + " " + revenue.get("af_currency"));
        // The Facebook purchase amount is a BigDecimal, unlike the double in the checkout event.
        // BigDecimal.equals also compares scale, so 6.480 would fail this check.
        assertEquals(new BigDecimal("6.48"), AppEventsLogger.events.get(1)[1]);
        assertEquals(orderId, ((Bundle) AppEventsLogger.events.get(1)[3]).getString("fb_order_id"));
        Map<?, ?> payData = (Map<?, ?>) DatumInterface.calls.get(1)[1];
        assertEquals(orderId + " 648", payData.get("order_id") + " " + payData.get("amount"));
        assertFalse(payData.containsKey("context"));
    }

    @Test
    public void gettersReadTheManifestAndDebugModelSwitchesToTestHosts() throws Exception {
        ISDKInterfaces sdk = VelvonexSDK.newInstance();
        assertEquals("1001", sdk.getAppId());
        assertEquals("velvonex", sdk.getChannelId());
        assertEquals("sample-pay-sign", sdk.getPaySign());
        // The debug model starts off and then follows each setDebugModel call.
        assertFalse(sdk.getDebugModel());
        sdk.setDebugModel(true);
        assertTrue(sdk.getDebugModel());
        sdk.setDebugModel(false);
        assertFalse(sdk.getDebugModel());

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf((WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The result is read from the SDK's log rather than from the return value.
        sdk.getIPAddress();
        String ip = sdkLog("StringUtil getIPAddress: ");
        assertNotNull(ip);
        InetAddress address = InetAddress.getByName(ip);
        // The check passes if the Wi-Fi address is reported, or if the reported address is a
        // non-loopback address of a real interface on the test machine. On failure the logged ip
        // is shown as the message.
        assertTrue(ip, ip.equals("192.168.1.23")
                || (!address.isLoopbackAddress() && NetworkInterface.getByInetAddress(address) != null));

        // VELVONEX_DEBUG true: init turns the debug model on and the requests go to the -test hosts
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putBoolean("VELVONEX_DEBUG", true);
        // The restart applies the changed metadata, as the check right after it shows.
        startGame();
        assertTrue(VelvonexSDK.newInstance().getDebugModel());
        guestLogin();
        // The last logged request url shows that the guest login went to the test account host.
        assertEquals("https://account-test.example/user/quickReg", sdkLog("the url is "));
        assertEquals(1, VelvonexSDK.newInstance().getUserType());
    }
}
