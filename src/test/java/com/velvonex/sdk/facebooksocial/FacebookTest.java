/*
 * Drives the SDK's Facebook features through the started game: sharing, inviting, friend lists,
 * invites that arrive by app link, and the social dialog with its task lists, like view and event
 * reports. Each SDK callback is recorded as its code and data in results. A helper runs the
 * Facebook screen that an activity started and returns its result to that activity. Backend state
 * is read with GET requests to check stored invites, bindings and reports, and the Facebook
 * screen's static login id and cancel flag are reset before and after each test.
 */
package com.velvonex.sdk.facebooksocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.LikeView;
import com.pelvero.ConstantDefines;
import com.velvonex.sdk.GameTest;
import com.velvonex.sdk.facebooksocial.action.FacebookSocialAction;
import com.velvonex.sdk.facebooksocial.event.EventObservable;
import com.velvonex.sdk.facebooksocial.wiget.RootViewDialog;
import com.velvonex.sdk.framework.business.bean.RoleInfo;
import com.velvonex.sdk.framework.business.db.EventBean;
import com.velvonex.sdk.framework.business.db.EventDao;
import com.velvonex.sdk.framework.VelvonexSDK;
import com.velvonex.sdk.iapi.callback.FacebookResult;
import com.velvonex.sdk.iapi.common.ISDKInterfaces;
import com.velvonex.sdk.ui.account.AccountAutoLoginActivity;
import com.velvonex.sdk.ui.account.AccountIndexActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FacebookTest extends GameTest {

    /**
     * Holds one entry per callback, in arrival order, as "code" or "code data", for example "306
     * {...}".
     */
    private final List<String> results = new ArrayList<>();
    private ISDKInterfaces sdk;

    /**
     * JUnit runs the inherited startGame before this method, so the SDK instance is taken after
     * the singletons were cleared and the game was built again.
     */
    @Before
    public void noFacebookSession() {
        sdk = VelvonexSDK.newInstance();
        leaveFacebook();
    }

    /** The stand-in's Facebook session and screen settings outlive a test: none is left to the next. */
    @After
    public void leaveFacebook() {
        AccessToken.setCurrentAccessToken(null);
        FacebookActivity.loginUserId = "10001";
        FacebookActivity.nextResultCanceled = false;
    }

    /** Runs the Facebook screen that the activity started and hands its result back to it. */
    private void facebook(Activity from) {
        // Taking the intent off the queue, instead of peeking, lets the next call see the screen
        // started after this one.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("no Facebook screen started", started);
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        // setup runs the Facebook screen through its whole lifecycle, so its result code and
        // intent are already set when they are read below.
        Activity screen = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
        // The result goes back under the same intent that started the screen, so the sender
        // matches it to its request; idling then delivers the callbacks that follow.
        shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void record(int code, FacebookResult r) {
        // A null result records only the code, which is why a successful share shows as the bare
        // "300".
        results.add(code + (r == null ? "" : " " + r.getFacebookData()));
    }

    @Test
    public void facebookShare() {
        // With an empty link, the call answers 302 with a msg, and that entry lands first, before
        // any Facebook screen is run.
        sdk.facebookShare("Velvonex", "", "desc", null, this::record);
        sdk.facebookShare("Velvonex", "http://example.com/game", "desc", null, this::record);
        facebook(game);
        // The flag makes the next Facebook screen cancel, so the third share reports 301.
        FacebookActivity.nextResultCanceled = true;
        sdk.facebookShare("Velvonex", "http://example.com/game", "", "", this::record);
        facebook(game);
        assertEquals(3, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("302 {\"msg\""));
        assertEquals("300", results.get(1));
        assertEquals("301", results.get(2));
    }

    @Test
    public void facebookInvite() throws Exception {
        Field callbacks = FacebookSocialAction.class.getDeclaredField("mCallbackManager");
        callbacks.setAccessible(true);
        callbacks.set(FacebookSocialAction.getInstance(), null); // no share or login has set Facebook up yet
        sdk.facebookInvite("https://fb.me/velvonex", "http://example.com/cover.png");
        // The intent is peeked before facebook(game), because that helper removes it from the
        // queue.
        Intent shown = shadowOf(game).peekNextStartedActivityForResult().intent;
        facebook(game);
        sdk.facebookInvite("https://fb.me/velvonex", "");
        Intent plain = shadowOf(game).peekNextStartedActivityForResult().intent;
        facebook(game);
        assertEquals(FacebookActivity.ACTION_APP_INVITE, shown.getStringExtra(FacebookActivity.EXTRA_ACTION));
        assertEquals("https://fb.me/velvonex", shown.getStringExtra(FacebookActivity.EXTRA_LINK));
        assertEquals("http://example.com/cover.png", shown.getStringExtra(FacebookActivity.EXTRA_PREVIEW_IMAGE));
        assertEquals("https://fb.me/velvonex", plain.getStringExtra(FacebookActivity.EXTRA_LINK));
        // An empty preview URL leaves the extra out entirely; it is not sent as an empty string.
        assertFalse(plain.hasExtra(FacebookActivity.EXTRA_PREVIEW_IMAGE));
    }

    /** The player logs in with Facebook on the game's login screen. */
    private void facebookLogin() {
        // The login request opens the account screen from the game, and the Facebook screen is
        // then started by that account screen, not by the game.
        game.getUserSystem().login();
        AccountIndexActivity index = open(AccountIndexActivity.class);
        ((CheckBox) index.findViewById(R.id.protocol_confirm)).setChecked(true);
        // The protocol box is checked first, and only then is the Facebook button tapped.
        click(index, R.id.facebook_img);
        facebook(index);
        // Login finishes asynchronously, so the loop waits for the account screen to close before
        // its result is returned to the game.
        waitFor(index::isFinishing);
        returnToGame(index);
    }

    @Test
    public void getInvitableFriends() throws Exception {
        // The first call comes before any Facebook login and answers 307; the second comes after
        // login and answers 306 with the friend list.
        sdk.getInvitableFriends(this::record);
        facebookLogin();
        sdk.getInvitableFriends(this::record);
        waitFor(() -> results.size() == 2);
        assertEquals("307 {\"msg\":\"facebook account no login\"}", results.get(0));
        // substring(4) removes the "306 " prefix and leaves the JSON object.
        JSONArray friends = new JSONObject(results.get(1).substring(4)).getJSONArray("data");
        assertTrue(results.get(1), results.get(1).startsWith("306 "));
        assertEquals(3, friends.length());
        assertEquals("10002", friends.getJSONObject(0).getString("id"));
        assertEquals("Ben Reed", friends.getJSONObject(0).getString("name"));
    }

    @Test
    public void inviteFriendBothForms() {
        // Both invite forms, the one without recipients and the one with a recipient list, answer
        // 309 while no Facebook session is open.
        sdk.inviteFriend("Join me", "Come and play", this::record);
        sdk.inviteFriend("Join me", "Come and play", new ArrayList<>(List.of("10003")), this::record);
        facebookLogin();
        sdk.inviteFriend("Join me", "Come and play", this::record);
        facebook(game);
        sdk.inviteFriend("Join me", "Come and play", new ArrayList<>(List.of("10003")), this::record);
        // The recipient form's intent is peeked before it is consumed, so its recipients and
        // message can be checked afterwards.
        Intent chosen = shadowOf(game).peekNextStartedActivityForResult().intent;
        facebook(game);
        // A cancelled invite screen answers 310 with an "onCancel" message.
        FacebookActivity.nextResultCanceled = true;
        sdk.inviteFriend("Join me", "Come and play", this::record);
        facebook(game);
        assertEquals(5, results.size());
        assertEquals("309 {\"msg\":\"facebook account no login\"}", results.get(0));
        assertEquals("309 {\"msg\":\"facebook account no login\"}", results.get(1));
        assertTrue(results.get(2), results.get(2).matches("308 \\{\"requestId\":\"\\d+\"\\}"));
        assertTrue(results.get(3), results.get(3).matches("308 \\{\"requestId\":\"\\d+\"\\}"));
        assertEquals(List.of("10003"), chosen.getStringArrayListExtra(FacebookActivity.EXTRA_RECIPIENTS));
        assertEquals("Come and play", chosen.getStringExtra(FacebookActivity.EXTRA_MESSAGE));
        assertEquals("310 {\"msg\":\"invite friend onCancel\"}", results.get(4));
    }

    /** Another player (10001) invites the user from their own device; returns the request id. */
    private static String invitedBy10001(String user) {
        // Another account's token is set only long enough to send the request, then cleared, so
        // the test's own login starts with no session.
        AccessToken.setCurrentAccessToken(new AccessToken("token_10001", "10001"));
        Intent ask = FacebookActivity.intent(RuntimeEnvironment.getApplication(), FacebookActivity.ACTION_GAME_REQUEST)
                .putStringArrayListExtra(FacebookActivity.EXTRA_RECIPIENTS, new ArrayList<>(List.of(user)));
        Activity sent = Robolectric.buildActivity(FacebookActivity.class, ask).setup().get();
        AccessToken.setCurrentAccessToken(null);
        // The request id comes from the screen's result intent.
        return shadowOf(sent).getResultIntent().getStringExtra(FacebookActivity.EXTRA_REQUEST_ID);
    }

    /** The requests the graph holds for the logged-in Facebook user, as "<request>_<user>" ids. */
    private static List<String> myRequests() {
        List<String> ids = new ArrayList<>();
        boolean[] done = {false};
        // The graph request answers on another thread; the one-element array lets the callback set
        // a flag that waitFor polls while it idles the main looper.
        GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/me/apprequests", response -> {
            JSONArray data = response.getJSONObject().optJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                ids.add(data.optJSONObject(i).optString("id"));
            }
            done[0] = true;
        }).executeAsync();
        waitFor(() -> done[0]);
        return ids;
    }

    /** What the backend's state holds under the key (invites, reports); checked exceptions wrapped. */
    private static JSONArray state(String key) {
        try {
            // Any failure, whether HTTP or a missing key, surfaces as IllegalStateException, so
            // the method can be called inside waitFor lambdas.
            return new JSONObject(backend("/standin/state")).getJSONArray(key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each matching invite is turned into "from>to user server role", for example "10001>6123
     * u6123 7 Hero" for the user id 6123.
     */
    private static List<Object> invitesTo(String roleId) {
        List<Object> mine = new ArrayList<>();
        JSONArray all = state("invites");
        for (int i = 0; i < all.length(); i++) {
            JSONObject invite = all.optJSONObject(i);
            if (roleId.equals(invite.optString("role_id"))) {
                mine.add(invite.optString("from_open_id") + ">" + invite.optString("to_open_id") + " "
                        + invite.optString("user_id") + " " + invite.optString("server_id") + " " + invite.optString("role_name"));
            }
        }
        return mine;
    }

    @Test
    public void inviterFromAppLink() throws Exception {
        // Building the user id from nanoTime keeps this run's invites and requests apart from
        // anything other tests left on the backend.
        String me = "6" + System.nanoTime();
        String first = invitedBy10001(me), second = invitedBy10001(me);
        Bundle appLink = new Bundle();
        // The app link lists the second request before the first, and the game is started again
        // from that link.
        appLink.putString("target_url", "https://example.com/game?request_ids=" + second + "," + first);
        startGame(new Intent(Intent.ACTION_VIEW, Uri.parse("https://fb.me/velvonex")).putExtra("al_applink_data", appLink));
        FacebookActivity.loginUserId = me;
        facebookLogin();
        game.getUserSystem().extraAPI(ConstantDefines.SDK_LOGIN_VERIFICATION,
                "{\"uid\":\"u" + me + "\",\"name\":\"facebook_" + me + "\",\"sessionId\":\"s\"}");
        String enter = "{\"userId\":\"u" + me + "\",\"roleId\":\"r" + me + "\",\"roleName\":\"Hero\","
                + "\"uServerId\":\"7\",\"roleLevel\":\"3\"}";
        String sent = "10001>" + me + " u" + me + " 7 Hero";

        game.getUserSystem().extraAPI(ConstantDefines.SDK_RECORD_ENTER_SERVER, enter);
        // After the first enter-server call, one invite is stored and only the first-sent request
        // is left, so the id listed first in the link is handled first; the second call handles
        // the other id and empties the list.
        waitFor(() -> invitesTo("r" + me).size() == 1 && myRequests().equals(List.of(first + "_" + me)));
        game.getUserSystem().extraAPI(ConstantDefines.SDK_RECORD_ENTER_SERVER, enter);
        waitFor(() -> invitesTo("r" + me).size() == 2 && myRequests().isEmpty());
        // Both stored invites carry the same sender, target, user, server and role name.
        assertEquals(List.of(sent, sent), invitesTo("r" + me));
    }

    /** The player logs in as a new guest and the game verifies the login (extraAPI 103); returns the guest name. */
    private String verifiedGuestLogin() {
        String name = guestLogin();
        game.getUserSystem().extraAPI(ConstantDefines.SDK_LOGIN_VERIFICATION,
                "{\"uid\":\"u" + name + "\",\"name\":\"" + name + "\",\"sessionId\":\"s\"}");
        return name;
    }

    private RootViewDialog socialDialog(String role) {
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setRoleId(role);
        roleInfo.setRoleName("Hero");
        roleInfo.setServerId("7");
        // The dialog is taken as the most recent one shown, so the show call must put up a dialog
        // synchronously.
        sdk.showFacebookSocialDialog(roleInfo, this::record);
        return (RootViewDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * These are the like, share and invite buttons, in the order shown() prints them.
     */
    private static final int[] BUTTONS = {R.id.facebook_like_button,
            R.id.facebook_share_button, R.id.facebook_invite_button};

    /** What the dialog shows: the visible buttons (like, share, invite, likeView), then each list page's rows. */
    private static String shown(RootViewDialog dialog) {
        // Builds a string such as "+--- [ErrorView, ErrorView]": one + or - for each button and
        // then for the like view, followed by each pager page as its class name, its adapter name
        // without "ListViewAdapter", and its rows as "[title content progress|done icon]".
        StringBuilder b = new StringBuilder();
        for (int id : BUTTONS) {
            b.append(dialog.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-");
        }
        b.append(dialog.findViewById(R.id.facebook_like_view).getVisibility() == View.VISIBLE ? "+" : "-");
        ViewPager pager = dialog.findViewById(R.id.view_pager);
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            StringBuilder rows = new StringBuilder(page.getClass().getSimpleName());
            if (page instanceof ListView) {
                rows.append(" ").append(((ListView) page).getAdapter().getClass().getSimpleName().replace("ListViewAdapter", ""));
                ListView list = (ListView) page;
                for (int r = 0; r < list.getChildCount(); r++) {
                    View row = list.getChildAt(r);
                    rows.append(" [").append(((TextView) row.findViewById(R.id.title)).getText())
                            .append(" ").append(((TextView) row.findViewById(R.id.content)).getText()).append(" ")
                            .append(row.findViewById(R.id.completed).getVisibility() == View.VISIBLE ? "done"
                                    : ((TextView) row.findViewById(R.id.progress_text)).getText())
                            .append(((ImageView) row.findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable ? " icon]" : "]");
                }
            }
            pages.add(rows.toString());
        }
        // The page strings are sorted, so the result does not depend on the order of children in
        // the pager.
        Collections.sort(pages);
        return b + " " + pages;
    }

    private static void select(RootViewDialog dialog, int page) {
        // The page index counts the indicator's title views, starting at 0.
        ViewGroup titles = dialog.findViewById(R.id.indicator);
        assertTrue(titles.getChildAt(page).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the dialog shows what is expected (icons load and lists reload asynchronously). */
    private static void expect(String expected, RootViewDialog dialog) {
        // waitFor only fails with "timed out"; the second assertion replaces that failure with the
        // expected and actual strings.
        try {
            waitFor(() -> shown(dialog).equals(expected));
        } catch (AssertionError timedOut) {
            assertEquals(expected, shown(dialog));
        }
    }

    /**
     * These are the rows at the start; later states come from them by replace, for example "0/1 "
     * becomes "done ".
     */
    private static final String LIKE = "ListView Like [Like our fan page 100 gold 0/1 icon]";
    private static final String SHARE = "ListView Share [Share the game 100 gold 0/1 icon] [Share the game 5 times 500 gold 0/5 icon]";
    private static final String INVITE = "ListView Invite [Invite a friend 100 gold 0/1 icon] [Invite 10 friends 1000 gold 0/10 icon]";

    @Test
    public void socialDialogPagesErrorsAndRefresh() throws Exception {
        String name = verifiedGuestLogin();
        // The backend refuses the next list request, so the first load fails and both pages show
        // error views.
        backend("/standin/refuse-next?path=/user/getFBActivityInfoList");
        RootViewDialog dialog = socialDialog("r" + name);
        expect("+--- [ErrorView, ErrorView]", dialog);
        ViewPager pager = dialog.findViewById(R.id.view_pager);
        assertTrue(pager.getChildAt(0).findViewById(R.id.refresh_button).performClick());
        // Right after the refresh tap both pages are plain TextViews; the lists arrive later.
        assertEquals("+--- [TextView, TextView]", shown(dialog));
        expect("+--- [" + LIKE + ", " + SHARE + "]", dialog);
        select(dialog, 1);
        // Page 1 adds the share button and a third page, page 2 shows the invite button instead,
        // and returning to page 0 brings the first layout back.
        expect("++-- [" + INVITE + ", " + LIKE + ", " + SHARE + "]", dialog);
        select(dialog, 2);
        expect("+-+- [" + INVITE + ", " + SHARE + "]", dialog);
        select(dialog, 0);
        expect("+--- [" + LIKE + ", " + SHARE + "]", dialog);
    }

    private String text(int id) {
        return game.getString(id);
    }

    /** Taps the dialog's button; when no Facebook session is open, the player logs in on the Facebook screen. */
    private void tap(RootViewDialog dialog, int button) {
        // The session is checked before the tap, because the tap itself can start a Facebook
        // login.
        boolean login = AccessToken.getCurrentAccessToken() == null;
        assertTrue(dialog.findViewById(button).performClick());
        if (login) {
            facebook(game);
        }
    }

    @Test
    public void socialDialogShareAndInviteAfterLoginAndBind() throws Exception {
        String name = verifiedGuestLogin();
        // A fresh Facebook id per run, which the backend is later expected to store as this
        // guest's binding.
        String me = FacebookActivity.loginUserId = "9" + System.nanoTime();
        RootViewDialog dialog = socialDialog("r" + name);
        expect("+--- [" + LIKE + ", " + SHARE + "]", dialog);
        select(dialog, 1);
        tap(dialog, R.id.facebook_share_button);
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        facebook(game);
        // The share completes the one-time task and moves the five-times task from 0/5 to 1/5.
        expect("++-- [" + INVITE + ", " + LIKE + ", " + SHARE.replace("0/1 ", "done ").replace("0/5", "1/5") + "]", dialog);
        assertTrue(ShadowToast.showedToast(text(R.string.velvonex_facebook_share_success)));
        // The stored account shows the guest with the new Facebook id bound under "open".
        assertTrue(backend("/standin/state").contains("{\"user_name\":\"" + name + "\",\"type\":\"guest\",\"email\":\"\",\"open\":{\"2\":\"" + me + "\"}"));
        select(dialog, 2);
        tap(dialog, R.id.facebook_invite_button);
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        facebook(game);
        expect("+-+- [" + INVITE.replace("0/1 ", "done ").replace("0/10", "1/10") + ", "
                + SHARE.replace("0/1 ", "done ").replace("0/5", "1/5") + "]", dialog);
        assertTrue(ShadowToast.showedToast(text(R.string.velvonex_facebook_invite_success)));
        assertEquals("300", results.get(0));
        assertTrue(results.get(1), results.get(1).startsWith("308 {\"requestId\""));

        // The game logs in again (the account's binding is read), then another Facebook user logs in on the dialog.
        game.getUserSystem().login();
        // Logging in again goes through the auto-login screen, whose bind status must read as
        // bound before the player continues.
        AccountAutoLoginActivity again = open(AccountAutoLoginActivity.class);
        waitFor(() -> ((TextView) again.findViewById(R.id.bind_facebook_status)).getText().toString()
                .equals(text(R.string.velvonex_had_bind_account)));
        click(again, R.id.continue_game);
        waitFor(again::isFinishing);
        returnToGame(again);
        LoginManager.getInstance().logOut();
        // A different Facebook user now logs in, which does not match the id bound to this guest
        // account.
        FacebookActivity.loginUserId = "8" + System.nanoTime();
        select(dialog, 1);
        tap(dialog, R.id.facebook_share_button);
        waitFor(() -> ShadowToast.showedToast(text(R.string.velvonex_facebook_error_account)));
        // The mismatch ends with an error toast, and no share screen is started.
        assertEquals(null, shadowOf(game).peekNextStartedActivityForResult());
        close(dialog);
        // Reports are sent when the dialog closes; in sorted order the list holds two
        // share_window_open entries, one for each time the share page opened.
        waitFor(() -> reported(name).size() == 6);
        assertEquals(List.of("invite_send_success", "invite_window_open", "like_window_open", "share_send_success",
                "share_window_open", "share_window_open"), reported(name));
    }

    /** The events this user's dialog reported to the data server, sorted. */
    private static List<String> reported(String name) {
        List<String> events = new ArrayList<>();
        JSONArray all = state("reports");
        for (int i = 0; i < all.length(); i++) {
            if (name.equals(all.optJSONObject(i).optString("user_name"))) {
                events.add(all.optJSONObject(i).optString("event"));
            }
        }
        Collections.sort(events);
        return events;
    }

    /** The events of the event table not yet sent, sorted. */
    private List<String> unsent() {
        List<String> events = new ArrayList<>();
        // Reads, through prepareSendData, the events still stored in the event table.
        for (EventBean bean : EventDao.getInstance(game).prepareSendData(1)) {
            events.add(bean.getName());
        }
        Collections.sort(events);
        return events;
    }

    private static void close(RootViewDialog dialog) {
        assertTrue(dialog.findViewById(R.id.close).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void likeViewResults() throws Exception {
        String name = verifiedGuestLogin();
        FacebookActivity.loginUserId = "7" + System.nanoTime();
        RootViewDialog dialog = socialDialog("r" + name);
        expect("+--- [" + LIKE + ", " + SHARE + "]", dialog);
        // The first tap on the like button shows a toast and swaps the buttons for the like view,
        // as "---+" shows.
        tap(dialog, R.id.facebook_like_button);
        waitFor(() -> ShadowToast.showedToast(text(R.string.velvonex_facebook_press_like_again)));
        LikeView likeView = dialog.findViewById(R.id.facebook_like_view);
        expect("---+ [" + LIKE + ", " + SHARE + "]", dialog);
        assertTrue(likeView.getChildAt(0).performClick());
        facebook(game);
        expect("---+ [" + LIKE.replace("0/1", "done") + ", " + SHARE + "]", dialog);
        assertTrue(ShadowToast.showedToast(text(R.string.velvonex_facebook_like_success)));
        // With cancel set, the next two taps on the like view both return through a cancelled
        // screen; the like task goes back to 0/1, and the reports gain an unlike click and a
        // cancel.
        FacebookActivity.nextResultCanceled = true;
        assertTrue(likeView.getChildAt(0).performClick());
        facebook(game);
        assertTrue(likeView.getChildAt(0).performClick());
        facebook(game);
        expect("---+ [" + LIKE + ", " + SHARE + "]", dialog);
        close(dialog);
        waitFor(() -> reported(name).size() == 4);
        assertEquals(List.of("lick_unlike_cancel", "like_click", "like_window_open", "unlike_click"), reported(name));
    }

    @Test
    public void eventsStoredAndReportedOnClose() throws Exception {
        String name = verifiedGuestLogin();
        RootViewDialog dialog = socialDialog("r" + name);
        select(dialog, 1);
        select(dialog, 2);
        // The backend refuses the report that closing the dialog sends.
        backend("/standin/refuse-next?path=/api/FBActivityReport");
        close(dialog);
        // An empty refuse_next list shows that the refused report really was attempted.
        waitFor(() -> state("refuse_next").length() == 0);
        // After the refusal, the three window-open events stay in the event table unsent.
        assertEquals(List.of("invite_window_open", "like_window_open", "share_window_open"), unsent());
        EventObservable.getInstance().notifyObservers(); // a bare notification: nothing stored or reported
        // Closing a second dialog reports its own like_window_open together with the three stored
        // events, so like_window_open appears twice.
        close(socialDialog("r" + name));
        waitFor(() -> unsent().isEmpty());
        assertEquals(List.of("invite_window_open", "like_window_open", "like_window_open", "share_window_open"), reported(name));
    }
}
