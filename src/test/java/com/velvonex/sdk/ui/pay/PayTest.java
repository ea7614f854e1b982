/*
 * Robolectric tests of the SDK's pay flow: each test starts from a logged-in guest and drives pays
 * through VelvonexSDK, while backend calls on /standin paths switch the pay server between web pay
 * mode and channel mode, or simulate an outage. Result codes from the pay callback collect in
 * codes, and observer messages collect in events. payPage runs a pay start in web mode, opens the
 * PayActivity it asked for, and returns the page's JavaScript interface, so a test can act as the
 * page's script. Google Play is simulated by PaidBilling, bound in place of the Play billing
 * service. finishPurchase hands the purchase flow's answer back to the Activity that started it.
 */
package com.velvonex.sdk.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.flamingo.jni.usersystem.UserSystemCallback;
import com.pelvero.usersystem.UserSystem;
import com.velvonex.sdk.GameTest;
import com.velvonex.sdk.R;
import com.velvonex.sdk.common.UserInfo;
import com.velvonex.sdk.framework.VelvonexSDK;
import com.velvonex.sdk.framework.business.bean.User;
import com.velvonex.sdk.framework.business.action.PayAction;
import com.velvonex.sdk.framework.business.http.JavaScriptInterface;
import com.velvonex.sdk.framework.business.http.VelvonexHttpHelper;
import com.velvonex.sdk.framework.business.login.AccountManager;
import com.velvonex.sdk.framework.business.observer.ObserverManager;
import com.velvonex.sdk.framework.business.pay.GooglePlayPay;
import com.velvonex.sdk.ui.widget.WebViewBase;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends GameTest {

    /**
     * Every code the pay callbacks deliver, in arrival order; the assertions compare its toString,
     * for example "[201, 202, 200]" for cancel, failure, then success.
     */
    private final List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
    private final List<Object[]> events = new ArrayList<>(); // {what, obj} of each event the observers get
    /**
     * Set by payPage to the latest opened pay page and its WebView, so a test can finish, inspect
     * or drive the page after the pay started.
     */
    private PayActivity page;
    private WebViewBase web;

    /**
     * The observer is registered before the login, so events also holds whatever the login
     * broadcasts. The user's session id is the guest's temp token, which
     * webPagePaysThroughItsInterface later expects as the order's access_token.
     */
    @Before
    public void loginAndWatchEvents() {
        ObserverManager.getInstance().addObserver((o, m) -> events.add(new Object[]{m.what, m.obj}));
        // The player logs in as a guest; the game then hands the SDK its user
        guestLogin();
        UserInfo info = AccountManager.newInstance(game).getUserInfo();
        User user = new User();
        user.setUid("uid-" + info.getUserName());
        user.setName(info.getUserName());
        user.setSessionId(info.getTempToken());
        VelvonexSDK.newInstance().onLoginRsp(user);
    }

    @Test
    public void serverStaticChoosesWebPageOrChannelAndAnErrorOnlyToasts() throws Exception {
        payPage(() -> pay(order(99)));
        // payPage reset the mode to channel, so this pay goes to a channel rather than a page; no
        // billing service is installed here.
        pay(order(99));
        await(202); // the first channel, Google Play, whose billing here answers unpaid
        // In channel mode no pay page is started.
        assertNull(shadowOf(game).peekNextStartedActivityForResult());
        try {
            // During the outage the failing pay adds no code, so codes still holds only the
            // earlier 202.
            backend("/standin/outage?value=on");
            pay(order(99));
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Network error"));
        } finally {
            backend("/standin/outage?value=off");
        }
        assertEquals("[202]", codes.toString());
        assertNull(shadowOf(game).peekNextStartedActivityForResult());

        // The game hands the SDK its recreated Activity: pay shows its dialog on that one
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog's context wraps the Activity, so its base context shows which Activity the
        // pay dialog was shown on.
        PayAction.getInstance().setGameContext(recreated);
        payPage(() -> {
            pay(order(99));
            assertSame(recreated, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        });
    }

    @Test
    public void webPagePaysThroughItsInterface() throws Exception {
        Bundle order = order(99);
        order.putString("product_name", "Gems & more");
        JavaScriptInterface android = payPage(() -> pay(order));
        String url = shadowOf(web).getLastLoadedUrl();
        // The product name is percent-encoded with %20 for a space, so "Gems & more" becomes
        // Gems%20%26%20more, and it is not encoded as a form with +.
        assertTrue(url, url.startsWith("https://pay.vendor.example/Api/getPaytype?role_rank=12&amount=99&product_name=Gems%20%26%20more&user_name="
                + AccountManager.newInstance(game).getUserInfo().getUserName()
                + "&currency_code=USD&jh_store_name=google&jh_app_id=1001&jh_sdk_version="));

        // What the page's script does: order with the SDK's order data, report the order, pay, report the result
        JSONObject params = new JSONObject(android.getOrderParams(3));
        JSONObject data = new JSONObject(params.getString("order_data"));
        assertEquals(AccountManager.newInstance(game).getUser().getSessionId(), data.getString("access_token"));
        assertEquals(99, data.getInt("amount"));
        assertEquals(order.getString("cp_trade_no"), data.getString("cp_trade_no"));
        assertEquals("1001", params.getString("jh_app_id"));
        String orderId = new JSONObject(backend("/Api/webOrder?platform=3&order_data="
                + URLEncoder.encode(params.getString("order_data"), "UTF-8"))).getJSONObject("content").getString("order_id");
        android.notifyGetOrderSuccess(orderId);
        // An order success is broadcast as event 7 with a Bundle, while the pay result later comes
        // as event 4 with a Map.
        assertEquals(7, lastEvent()[0]);
        assertEquals(orderId, ((Bundle) lastEvent()[1]).getString("order_id"));
        backend("/Api/webPay?order_id=" + orderId);
        android.notifyPayResult("{\"status_code\":1,\"msg\":\"ok\",\"order_id\":\"" + orderId + "\"}");
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.velvonex_pay_result_title);
        assertEquals("Payment successful", title.getText().toString());
        // The result dialog appears before the game's callback, so codes is still empty; 200 only
        // arrives afterwards, when the page finishes.
        assertTrue(codes.isEmpty());
        await(200);
        assertTrue(page.isFinishing());
        assertEquals(4, lastEvent()[0]);
        assertEquals(orderId, ((Map<?, ?>) lastEvent()[1]).get("order_id"));
    }

    @Test
    public void webPageQuitFailAndGooglePlay() throws Exception {
        JavaScriptInterface android = payPage(() -> pay(order(99)));
        // The spinner is up when the player asks to go back, so both confirm dialogs are shown
        // over a page that is loading.
        page.onPageStarted(web, null, null); // the page loads, with the spinner up
        android.backToGame();
        click(ShadowDialog.getLatestDialog(), R.id.velvonex_confirm); // continue: the page stays
        assertFalse(page.isFinishing());
        android.backToGame();
        // Cancelling the quit finishes the page and reports 201 to the game.
        click(ShadowDialog.getLatestDialog(), R.id.velvonex_cancel);
        assertTrue(page.isFinishing());
        assertEquals("[201]", codes.toString());

        android = payPage(() -> pay(order(99)));
        page.onPageStarted(web, null, null); // the next page's spinner shows on that page
        // The spinner dialog belongs to the new page and not to the page that was finished before
        // it.
        assertSame(page, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        page.onPageFinished(web, null);
        android.notifyPayResult("{\"status_code\":0,\"msg\":\"declined\"}");
        await(202);
        assertTrue(page.isFinishing());

        PaidBilling billing = installBilling();
        android = payPage(() -> pay(order(99)));
        android.pay(1, ""); // code 1: Google Play, whose purchase flow answers the page
        // The purchase flow was started from the page, so its result goes to the page and not to
        // the game Activity.
        finishPurchase(page, billing, true);
        await(200);
        assertTrue(page.isFinishing());
        assertEquals("[201, 202, 200]", codes.toString());
    }

    @Test
    public void enginePurchaseBecomesThePayBundleAndItsResultReachesTheEngine() throws Exception {
        UserSystem engine = game.getUserSystem();
        int before = UserSystemCallback.getInstance().getCalls().size();
        JavaScriptInterface android = payPage(() -> engine.purchase(productInfo("0.29"), 1));
        // The engine's JSON is turned into the same Bundle that pay takes, keyed by the SDK's
        // names. For example, orderId becomes cp_trade_no, tokenKey becomes access_token,
        // roleLevel becomes role_rank, and payMoney 0.29 becomes amount 29. exchange_rate 10 and
        // currency USD are not in the JSON.
        Bundle b = page.getIntent().getBundleExtra("action_params");
        assertEquals("role1|Hero|12|s1|cp-7|gem.pack1|gem.pack1|Gems|A pack of gems|http://game.example/notify|tk|29|10|USD",
                b.getString("role_id") + "|" + b.getString("role_name") + "|" + b.getInt("role_rank") + "|"
                        + b.getString("server_id") + "|" + b.getString("cp_trade_no") + "|" + b.getString("product_id") + "|"
                        + b.getString("velvonex_product_id") + "|" + b.getString("product_name") + "|"
                        + b.getString("product_describe") + "|" + b.getString("notify_url") + "|" + b.getString("access_token")
                        + "|" + b.getInt("amount") + "|" + b.getInt("exchange_rate") + "|" + b.getString("currency_code"));
        android.notifyPayResult("{\"status_code\":1,\"msg\":\"ok\",\"order_id\":\"o1\"}");
        // The engine hears of each result through UserSystemCallback, counted from the calls there
        // before this test.
        waitFor(() -> UserSystemCallback.getInstance().getCalls().size() == before + 1);
        android = payPage(() -> engine.purchase(productInfo("0.99"), 1));
        android.notifyPayResult("{\"status_code\":0,\"msg\":\"declined\"}");
        waitFor(() -> UserSystemCallback.getInstance().getCalls().size() == before + 2);
        android = payPage(() -> engine.purchase(productInfo("0.99"), 1));
        android.backToGame();
        click(ShadowDialog.getLatestDialog(), R.id.velvonex_cancel);

        Dialog shown = ShadowDialog.getLatestDialog();
        // The replace depends on the exact text of productInfo's template. Since no new dialog
        // shows, no pay page or dialog was started.
        engine.purchase(productInfo("0.99").replace("\"tokenKey\":\"tk\",", ""), 1); // a key missing: no pay starts, the engine hears of a failure
        assertSame(shown, ShadowDialog.getLatestDialog());
        engine.setDebugMode(true);
        payPage(() -> engine.purchase(productInfo("6.5"), 1));
        // With debug mode on, payMoney 6.5 still yields amount 10 in the Bundle.
        assertEquals(10, page.getIntent().getBundleExtra("action_params").getInt("amount"));

        StringBuilder calls = new StringBuilder();
        for (UserSystemCallback.Call c : UserSystemCallback.getInstance().getCalls().subList(before, before + 4)) {
            calls.append(c.action).append(' ').append(c.status).append(' ').append(c.json).append(';');
        }
        // Action 3 on every call: status 0 with result 1 for paid, 1 with -1 for declined, 2 with
        // -2 for the quit, and 1 with -1 for the missing key. The debug pay, still unfinished,
        // adds no call.
        assertEquals("3 0 {result:1};3 1 {result:-1};3 2 {result:-2};3 1 {result:-1};", calls.toString());
        assertEquals(before + 4, UserSystemCallback.getInstance().getCalls().size());
    }

    @Test
    public void googlePlayOrdersBuysConfirmsAndConsumes() throws Exception {
        PaidBilling billing = installBilling();
        pay(order(99));
        waitFor(() -> billing.payload != null);
        // The developer payload of the buy intent is the Base64 form of the server's order id.
        String orderId = new String(Base64.decode(billing.payload, Base64.DEFAULT));
        assertEquals("created", status(orderId));
        // RETRY_COUNT is a static field read by reflection: above 1 means the failed confirm was
        // tried again.
        Field retries = VelvonexHttpHelper.class.getDeclaredField("RETRY_COUNT");
        retries.setAccessible(true);
        try {
            backend("/standin/outage?value=on"); // the first confirm fails and is tried again
            finishPurchase(game, billing, true);
            waitFor(() -> {
                // Each poll advances the main looper's clock by two seconds, so the retries'
                // delayed work gets to run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                try {
                    return retries.getInt(null) > 1;
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            });
        } finally {
            backend("/standin/outage?value=off");
        }
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            return codes.contains(200);
        });
        assertEquals("paid", status(orderId));
        assertEquals(1, retries.getInt(null)); // the next order gets all its retries
        assertTrue(billing.owned.isEmpty());
        assertEquals(4, lastEvent()[0]);
        assertEquals(orderId, ((Map<?, ?>) lastEvent()[1]).get("order_id"));
    }

    @Test
    public void googlePlayCancelAndOrderFailure() throws Exception {
        PaidBilling billing = installBilling();
        pay(order(99));
        finishPurchase(game, billing, false);
        await(201);
        // An order of amount 0 is refused before any buy intent, and payload stays null because
        // the cancelled purchase above cleared it.
        pay(order(0)); // the server refuses the order
        await(202);
        assertNull(billing.payload);
        assertEquals("[201, 202]", codes.toString());
    }

    @Test
    public void googlePlayConfirmsOwnedAndStoredOrders() throws Exception {
        PaidBilling billing = installBilling();
        // An owned item is confirmed against the new order and consumed, without a purchase flow
        billing.payload = "earlier";
        billing.buy("gem.pack1");
        pay(order(99));
        await(200);
        assertTrue(billing.owned.isEmpty());
        assertNull(billing.payload);

        // A confirm that keeps failing (206) stores the order; the next pay confirms that one
        pay(order(99));
        waitFor(() -> billing.payload != null);
        String orderId = new String(Base64.decode(billing.payload, Base64.DEFAULT));
        try {
            backend("/standin/outage?value=on");
            finishPurchase(game, billing, true);
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the retries' delay
                return codes.contains(202); // a 206 from the confirm reaches the game as a failure
            });
        } finally {
            backend("/standin/outage?value=off");
        }
        assertEquals("created", status(orderId));
        pay(order(99));
        // The third pay confirms the stored order from the failed confirm, and its code is the
        // third in codes.
        waitFor(() -> codes.size() == 3);
        assertEquals("paid", status(orderId));
        assertTrue(billing.owned.isEmpty());

        // A purchase confirmed but not consumed is stored too; the next pay confirms and consumes it
        billing.consumeResponse = 6;
        pay(order(99));
        finishPurchase(game, billing, true);
        waitFor(() -> codes.size() == 4);
        billing.consumeResponse = 0;
        pay(order(99));
        waitFor(() -> codes.size() == 5);
        assertEquals("[200, 202, 200, 202, 200]", codes.toString());
        assertTrue(billing.owned.isEmpty());

        // A stored order not in the stored shape ends that pay as a failure and is dropped
        PayAction.getInstance().saveOmitOrder(1, "{\"order_id\":\"lost\"}");
        pay(order(99));
        waitFor(() -> codes.size() == 6);
        assertEquals(202, (int) codes.get(5));
        assertFalse(PayAction.getInstance().hasOmitOrder(1));
    }

    /**
     * cp_trade_no takes System.nanoTime, so each call gives a new trade number; amount 0 is an
     * order the server refuses.
     */
    private static Bundle order(int amount) {
        Bundle b = new Bundle();
        b.putString("role_id", "role1");
        b.putString("role_name", "Hero");
        b.putInt("role_rank", 12);
        b.putString("server_id", "s1");
        b.putString("product_id", "gem.pack1");
        b.putString("velvonex_product_id", "gem.pack1");
        b.putString("product_name", "Gems");
        b.putString("product_describe", "A pack of gems");
        b.putString("cp_trade_no", "cp-" + System.nanoTime());
        b.putString("notify_url", "http://game.example/notify");
        b.putInt("amount", amount);
        b.putInt("exchange_rate", 10);
        b.putString("currency_code", "USD");
        return b;
    }

    /**
     * payMoney is spliced in unquoted, so the engine reads it as a number such as 0.29.
     */
    private static String productInfo(String payMoney) {
        return "{\"roleId\":\"role1\",\"roleName\":\"Hero\",\"uServerId\":\"s1\",\"orderId\":\"cp-7\",\"productId\":\"gem.pack1\","
                + "\"productName\":\"Gems\",\"productDesc\":\"A pack of gems\",\"payMoney\":" + payMoney + ","
                + "\"notifyURL\":\"http://game.example/notify\",\"tokenKey\":\"tk\",\"roleLevel\":12}";
    }

    private void pay(Bundle order) {
        // The callback ignores the result object and keeps only the code.
        VelvonexSDK.newInstance().pay(order, (code, result) -> codes.add(code));
    }

    /**
     * Waits until the code appears anywhere in codes, not necessarily as the last one.
     */
    private void await(int code) {
        waitFor(() -> codes.contains(code));
    }

    private Object[] lastEvent() {
        // Throws if no event has arrived yet.
        return events.get(events.size() - 1);
    }

    private static void click(Dialog dialog, int id) {
        // performClick returns true only if the view had a click listener. Idling the main looper
        // then runs the work that the click posted.
        assertTrue(dialog.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The order's status on the pay server. */
    private static String status(String orderId) throws Exception {
        // The state text must have status right after order_id; if the order is absent, the result
        // is null.
        Matcher m = Pattern.compile("\"order_id\":\"" + orderId + "\",\"status\":\"(\\w+)\"").matcher(backend("/standin/state"));
        return m.find() ? m.group(1) : null;
    }

    /** Opens the pay page that the started pay asks for (web pay mode) and gives the page's "android" interface. */
    private JavaScriptInterface payPage(Runnable startPay) throws Exception {
        // Web mode holds only while the pay starts, and the finally always restores channel mode,
        // even if the start throws or the wait times out.
        backend("/standin/pay-mode?value=web");
        try {
            startPay.run();
            waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        } finally {
            backend("/standin/pay-mode?value=channel");
        }
        // The page is opened with the Intent the pay asked for; the WebView is the first child of
        // its content view.
        page = open(PayActivity.class);
        web = (WebViewBase) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return (JavaScriptInterface) shadowOf(web).getJavascriptInterface(JavaScriptInterface.INTERFACE_NAME);
    }

    /** Google Play billing as a device with Play Store answers it, installed by the test. */
    private static class PaidBilling extends IInAppBillingService.Stub {
        /**
         * ConcurrentHashMap, because consumePurchase may remove entries on a binder thread while
         * the test reads them.
         */
        final Map<String, String> owned = new ConcurrentHashMap<>(); // sku -> purchase data
        /**
         * Null means no buy intent is pending. buy and a cancelled finishPurchase reset it, so a
         * later wait for non-null sees only the next request.
         */
        volatile String payload; // of the buy intent asked for
        /**
         * Zero consumes the purchase; any other value is returned without removing it.
         */
        volatile int consumeResponse;

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // Recording the payload is what lets the tests detect that the SDK reached the
            // purchase step.
            payload = developerPayload;
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            // Each owned item is reported with its purchase data and a fixed "sig" signature.
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.keySet()));
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.nCopies(owned.size(), "sig")));
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            if (consumeResponse == 0) {
                // Removes the purchase whose data contains the token in quotes; a token matching
                // none removes nothing.
                owned.values().removeIf(data -> data.contains("\"" + purchaseToken + "\""));
            }
            return consumeResponse;
        }

        /** The purchase Play records when the player pays for the sku. */
        String buy(String sku) {
            // The current payload becomes the purchase's developerPayload, which is how the SDK
            // links the purchase to its order. The token takes nanoTime, so each purchase has its
            // own token.
            String data = "{\"orderId\":\"GPA." + System.nanoTime() + "\",\"packageName\":\"com.velvonex.sdk\",\"productId\":\""
                    + sku + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,\"developerPayload\":\""
                    + payload + "\",\"purchaseToken\":\"token-" + System.nanoTime() + "\"}";
            owned.put(sku, data);
            payload = null;
            return data;
        }
    }

    private static PaidBilling installBilling() {
        PaidBilling billing = new PaidBilling();
        // Binding the Play billing intent now returns this stub, so the SDK's Google Play pay
        // talks to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), billing);
        return billing;
    }

    /** The purchase flow's answer to the Activity that started it: paid, or cancelled by the player. */
    private static void finishPurchase(Activity from, PaidBilling billing, boolean paid) {
        // The SDK must have asked for a buy intent and launched it from the given Activity with
        // GooglePlayPay's request code before the answer is delivered.
        waitFor(() -> billing.payload != null);
        assertEquals(GooglePlayPay.REQUEST_CODE, shadowOf(from).getLastIntentSenderRequest().requestCode);
        Intent data = new Intent();
        if (paid) {
            data.putExtra("RESPONSE_CODE", 0);
            data.putExtra("INAPP_PURCHASE_DATA", billing.buy("gem.pack1"));
            data.putExtra("INAPP_DATA_SIGNATURE", "sig");
        } else {
            // A cancel records no purchase and clears payload, as buy does on the paid path.
            billing.payload = null;
        }
        // A cancelled answer carries an empty Intent.
        shadowOf(from).callOnActivityResult(GooglePlayPay.REQUEST_CODE, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }
}
