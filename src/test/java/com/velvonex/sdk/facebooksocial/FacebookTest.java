package com.velvonex.sdk.facebooksocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;
import com.pelvero.ConstantDefines;
import com.velvonex.sdk.GameTest;
import com.velvonex.sdk.R;
import com.velvonex.sdk.framework.VelvonexSDK;
import com.velvonex.sdk.iapi.common.ISDKInterfaces;
import com.velvonex.sdk.ui.account.AccountIndexActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class FacebookTest extends GameTest {

    private final List<String> results = new ArrayList<>();
    private ISDKInterfaces sdk;

    @Before
    public void noFacebookSession() {
        sdk = VelvonexSDK.newInstance();
        AccessToken.setCurrentAccessToken(null);
        FacebookActivity.loginUserId = "10001";
        FacebookActivity.nextResultCanceled = false;
    }

    /** Runs the Facebook screen that the activity started and hands its result back to it. */
    private void facebook(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("no Facebook screen started", started);
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
        shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void record(int code, com.velvonex.sdk.iapi.callback.FacebookResult r) {
        results.add(code + (r == null ? "" : " " + r.getFacebookData()));
    }

    @Test
    public void facebookShare() {
        sdk.facebookShare("Velvonex", "", "desc", null, this::record);
        sdk.facebookShare("Velvonex", "http://example.com/game", "desc", null, this::record);
        facebook(game);
        FacebookActivity.nextResultCanceled = true;
        sdk.facebookShare("Velvonex", "http://example.com/game", "", "", this::record);
        facebook(game);
        assertEquals(3, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("302 {\"msg\""));
        assertEquals("300", results.get(1));
        assertEquals("301", results.get(2));
    }

    @Test
    public void facebookInvite() {
        sdk.facebookInvite("https://fb.me/velvonex", "http://example.com/cover.png");
        Intent shown = shadowOf(game).peekNextStartedActivityForResult().intent;
        facebook(game);
        sdk.facebookInvite("https://fb.me/velvonex", "");
        Intent plain = shadowOf(game).peekNextStartedActivityForResult().intent;
        facebook(game);
        assertEquals(FacebookActivity.ACTION_APP_INVITE, shown.getStringExtra(FacebookActivity.EXTRA_ACTION));
        assertEquals("https://fb.me/velvonex", shown.getStringExtra(FacebookActivity.EXTRA_LINK));
        assertEquals("http://example.com/cover.png", shown.getStringExtra(FacebookActivity.EXTRA_PREVIEW_IMAGE));
        assertEquals("https://fb.me/velvonex", plain.getStringExtra(FacebookActivity.EXTRA_LINK));
        assertFalse(plain.hasExtra(FacebookActivity.EXTRA_PREVIEW_IMAGE));
    }

    /** The player logs in with Facebook on the game's login screen. */
    private void facebookLogin() {
        game.getUserSystem().login();
        AccountIndexActivity index = open(AccountIndexActivity.class);
        ((CheckBox) index.findViewById(R.id.protocol_confirm)).setChecked(true);
        click(index, R.id.facebook_img);
        facebook(index);
        waitFor(index::isFinishing);
        returnToGame(index);
    }

    @Test
    public void getInvitableFriends() throws Exception {
        sdk.getInvitableFriends(this::record);
        facebookLogin();
        sdk.getInvitableFriends(this::record);
        waitFor(() -> results.size() == 2);
        assertEquals("307 {\"msg\":\"facebook account no login\"}", results.get(0));
        JSONArray friends = new JSONObject(results.get(1).substring(4)).getJSONArray("data");
        assertTrue(results.get(1), results.get(1).startsWith("306 "));
        assertEquals(3, friends.length());
        assertEquals("10002", friends.getJSONObject(0).getString("id"));
        assertEquals("Ben Reed", friends.getJSONObject(0).getString("name"));
    }

    @Test
    public void inviteFriendBothForms() {
        sdk.inviteFriend("Join me", "Come and play", this::record);
        sdk.inviteFriend("Join me", "Come and play", new ArrayList<>(List.of("10003")), this::record);
        facebookLogin();
        sdk.inviteFriend("Join me", "Come and play", this::record);
        facebook(game);
        sdk.inviteFriend("Join me", "Come and play", new ArrayList<>(List.of("10003")), this::record);
        Intent chosen = shadowOf(game).peekNextStartedActivityForResult().intent;
        facebook(game);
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
        assertEquals("309 {\"msg\":\"invite friend onCancel\"}", results.get(4));
    }

    /** Another player (10001) invites 10002 from their own device; returns the request id. */
    private static String invitedBy10001() {
        AccessToken.setCurrentAccessToken(new AccessToken("token_10001", "10001"));
        Intent ask = FacebookActivity.intent(RuntimeEnvironment.getApplication(), FacebookActivity.ACTION_GAME_REQUEST)
                .putStringArrayListExtra(FacebookActivity.EXTRA_RECIPIENTS, new ArrayList<>(List.of("10002")));
        Activity sent = Robolectric.buildActivity(FacebookActivity.class, ask).setup().get();
        AccessToken.setCurrentAccessToken(null);
        return shadowOf(sent).getResultIntent().getStringExtra(FacebookActivity.EXTRA_REQUEST_ID);
    }

    /** The requests the graph holds for the logged-in Facebook user, as "<request>_<user>" ids. */
    private static List<String> myRequests() {
        List<String> ids = new ArrayList<>();
        boolean[] done = {false};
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
            return new JSONObject(backend("/standin/state")).getJSONArray(key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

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
        String first = invitedBy10001(), second = invitedBy10001();
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://example.com/game?request_ids=" + second + "," + first);
        startGame(new Intent(Intent.ACTION_VIEW, Uri.parse("https://fb.me/velvonex")).putExtra("al_applink_data", appLink));
        FacebookActivity.loginUserId = "10002";
        facebookLogin();
        String role = "r" + System.nanoTime();
        game.getUserSystem().extraAPI(ConstantDefines.SDK_LOGIN_VERIFICATION,
                "{\"uid\":\"u" + role + "\",\"name\":\"facebook_10002\",\"sessionId\":\"s\"}");
        String enter = "{\"userId\":\"u" + role + "\",\"roleId\":\"" + role + "\",\"roleName\":\"Hero\","
                + "\"uServerId\":\"7\",\"roleLevel\":\"3\"}";
        String sent = "10001>10002 u" + role + " 7 Hero";

        game.getUserSystem().extraAPI(ConstantDefines.SDK_RECORD_ENTER_SERVER, enter);
        waitFor(() -> invitesTo(role).size() == 1 && myRequests().equals(List.of(first + "_10002")));
        game.getUserSystem().extraAPI(ConstantDefines.SDK_RECORD_ENTER_SERVER, enter);
        waitFor(() -> invitesTo(role).size() == 2 && myRequests().isEmpty());
        assertEquals(List.of(sent, sent), invitesTo(role));
    }
}
