/*
 * Plays each account job the way a player would. The game's login opens a screen, and the test
 * types into its fields and clicks its buttons. For Facebook or Google, the test runs the sign-in
 * activity the screen started and feeds its result back. Every login callback adds its code and
 * UserInfo to two lists, so a test ends by comparing the codes and reading the last user. Names
 * and open ids include a per-instance id, so each test uses accounts that no earlier test used.
 * The static sign-in ids that tests change are put back after each test.
 */
package com.velvonex.sdk.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.velvonex.sdk.GameTest;
import com.velvonex.sdk.R;
import com.velvonex.sdk.common.UserInfo;
import com.velvonex.sdk.framework.VelvonexSDK;
import com.velvonex.sdk.framework.business.bean.User;
import com.velvonex.sdk.framework.business.login.AccountManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, each from the game's login(callback) through the screens and the backend stand-in. */
public class AccountJobsTest extends GameTest {

    private final List<Integer> codes = new ArrayList<>();
    private final List<UserInfo> users = new ArrayList<>();
    /**
     * Base 36 keeps the id short. For example, 1 000 000 000 ns gives "gjdgxs".
     */
    private final String id = Long.toString(System.nanoTime(), 36);
    /**
     * The sign-in activities' static ids as they were before this test, so they can be put back
     * afterwards.
     */
    private final String fbUser = FacebookActivity.loginUserId, googleUser = SignInHubActivity.accountId;

    @After
    public void restoreStandIns() {
        FacebookActivity.loginUserId = fbUser;
        SignInHubActivity.accountId = googleUser;
        // Also clears the current Facebook token, so the next test starts signed out.
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * Starts the SDK login with a callback that records the code and the user, then opens the
     * screen that the login is expected to start. T names which screen that must be.
     */
    private <T extends Activity> T login(Class<T> screen) {
        VelvonexSDK.newInstance().login((code, result) -> {
            codes.add(code);
            users.add(result.getUserInfo());
        });
        return open(screen);
    }

    /**
     * Throws if no login callback has run yet.
     */
    private UserInfo last() {
        return users.get(users.size() - 1);
    }

    /**
     * Formats a string resource with args the same way the screens do, so the expected texts
     * follow the resources.
     */
    private String text(int res, Object... args) {
        return game.getString(res, args);
    }

    private static String label(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    private static void type(Activity screen, int view, String text) {
        ((TextView) screen.findViewById(view)).setText(text);
    }

    private static void waitForToast(String text) {
        // Only the latest toast is compared, so an identical earlier toast would already satisfy
        // the wait. Tests reset the toasts where that matters.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Ticks the agreement as a player does: the agreement text, then its confirm. */
    private static void agree(AccountIndexActivity index) {
        click(index, R.id.protocol_text);
        // The agreement dialog's confirm button is what ticks the checkbox on the index screen.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick());
        assertTrue(((CheckBox) index.findViewById(R.id.protocol_confirm)).isChecked());
    }

    /** Runs the sign-in stand-in the screen started and hands its result back to that screen. */
    private static void signIn(Activity screen) throws Exception {
        // The sign-in activity is built with the very intent the screen started, so it sees the
        // same extras. Its result code and intent then reach the screen through receiveResult, as
        // onActivityResult would.
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        Activity standIn = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
                .asSubclass(Activity.class), started.intent).setup().get();
        shadowOf(screen).receiveResult(started.intent, shadowOf(standIn).getResultCode(),
                shadowOf(standIn).getResultIntent());
    }

    /** Guest login on a ticked index screen: the enter-game dialog names the guest; its button returns to the game. */
    private String guestLogin(AccountIndexActivity index) {
        click(index, R.id.fastlogin_img);
        // The guest login is asynchronous, and the enter-game dialog appears only once it
        // completes.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.enter_game) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is read before the click, while the dialog is still showing.
        String message = ((TextView) dialog.findViewById(R.id.result_msg)).getText().toString();
        assertTrue(dialog.findViewById(R.id.enter_game).performClick());
        returnToGame(index);
        // The dialog names the guest by the user name the login callback received.
        assertEquals(text(R.string.velvonex_regist_result_msg, last().getUserName()), message);
        return last().getUserName();
    }

    private AccountLoginActivity accountScreen(AccountIndexActivity index) {
        click(index, R.id.userlogin_img);
        return open(AccountLoginActivity.class);
    }

    /**
     * Registers a new account through a fresh login, and then waits for the account screen to
     * finish.
     */
    private void register(String name, String password) {
        AccountLoginActivity screen = accountScreen(login(AccountIndexActivity.class));
        type(screen, R.id.velvonex_login_username, name);
        type(screen, R.id.velvonex_login_password, password);
        click(screen, R.id.account_regist);
        waitFor(screen::isFinishing);
        returnToGame(screen);
    }

    /**
     * After a saved login the auto-login screen appears, and its switch-account button leads back
     * to the index screen.
     */
    private AccountIndexActivity switchAccount() {
        click(login(AccountAutoLoginActivity.class), R.id.switch_account);
        return open(AccountIndexActivity.class);
    }

    /**
     * The backend's codes endpoint returns a JSON object keyed by address, holding the
     * verification code issued for each one.
     */
    private static String code(String email) throws Exception {
        return new JSONObject(backend("/standin/codes")).getString(email);
    }

    @Test
    public void indexScreenAgreementAndGuestLogin() {
        AccountIndexActivity index = login(AccountIndexActivity.class);
        // Before the agreement is ticked, each of the three login buttons only shows the
        // confirm-first toast.
        for (int button : new int[]{R.id.fastlogin_img, R.id.facebook_img, R.id.google_img}) {
            ShadowToast.reset();
            click(index, button);
            assertEquals(text(R.string.velvonex_protocol_confirm_first), ShadowToast.getTextOfLatestToast());
        }
        agree(index);
        String guest = guestLogin(index);
        assertEquals(1, last().getUserType());
        assertEquals(1, VelvonexSDK.newInstance().getUserType());
        AccountIndexActivity again = switchAccount();
        agree(again);
        // Logging in as a guest again after switching account gives back the same guest name.
        assertEquals(guest, guestLogin(again));
        // Two successful logins, each answering 0.
        assertEquals("[0, 0]", codes.toString());
    }

    @Test
    public void accountLoginScreen() throws Exception {
        String name = "a" + id + "@example.com";
        AccountLoginActivity screen = accountScreen(login(AccountIndexActivity.class));
        // Each row is a username, a password, and the toast that both buttons must show. The rows
        // cover an empty name, a name that is not an email address, an empty password and a
        // 3-character password.
        String[][] refused = {{"", "", text(R.string.velvonex_username_null_limit)},
                {"player", "secret1", text(R.string.velvonex_username_illegal_limit)},
                {name, "", text(R.string.velvonex_password_null_limit)},
                {name, "abc", text(R.string.velvonex_password_length_limit)}};
        for (String[] input : refused) {
            type(screen, R.id.velvonex_login_username, input[0]);
            type(screen, R.id.velvonex_login_password, input[1]);
            // Login and register check the fields in the same way.
            for (int button : new int[]{R.id.account_login, R.id.account_regist}) {
                ShadowToast.reset();
                click(screen, button);
                assertEquals(input[2], ShadowToast.getTextOfLatestToast());
            }
        }
        // Only the password changes here, because the name field still holds the email from the
        // last refused row.
        type(screen, R.id.velvonex_login_password, "secret1");
        click(screen, R.id.account_regist);
        waitFor(screen::isFinishing);
        returnToGame(screen);
        assertEquals(name, last().getUserName());

        screen = accountScreen(switchAccount());
        type(screen, R.id.velvonex_login_username, name);
        type(screen, R.id.velvonex_login_password, "secret1");
        click(screen, R.id.account_regist);
        // The server refuses a second registration of the same name, and the screen stays open.
        waitForToast("User name already taken");
        type(screen, R.id.velvonex_login_password, "wrong12");
        click(screen, R.id.account_login);
        waitForToast("Wrong password");
        assertFalse(screen.isFinishing());
        type(screen, R.id.velvonex_login_password, "secret1");
        click(screen, R.id.account_login);
        waitFor(screen::isFinishing);
        returnToGame(screen);
        assertEquals("[0, 0]", codes.toString());
        // A login with name and password reports user type 0, unlike the guest's 1.
        assertEquals(0, last().getUserType());
        assertEquals(name, last().getUserName());

        startGame(); // the saved account outlives a restart
        assertEquals(0, VelvonexSDK.newInstance().getUserType());
        // The auto-login screen names the saved account.
        assertEquals(text(R.string.velvonex_current_account, name),
                label(login(AccountAutoLoginActivity.class), R.id.current_account));
    }

    @Test
    public void facebookAndGoogleSignIn() throws Exception {
        // The sign-in activities return these ids, which are unique to this test.
        FacebookActivity.loginUserId = "fb" + id;
        SignInHubActivity.accountId = "g" + id;
        AccountIndexActivity index = login(AccountIndexActivity.class);
        agree(index);
        click(index, R.id.facebook_img);
        signIn(index);
        waitFor(index::isFinishing);
        returnToGame(index);
        // A Facebook login reports user type 2 with the Facebook id as its open id. The Google
        // login below reports 3.
        assertEquals(2, last().getUserType());
        assertEquals("fb" + id, last().getOpenId());

        index = switchAccount();
        agree(index);
        click(index, R.id.google_img);
        signIn(index);
        waitFor(index::isFinishing);
        returnToGame(index);
        assertEquals(3, last().getUserType());
        assertEquals("g" + id, last().getOpenId());
        assertEquals("[0, 0]", codes.toString());
    }

    @Test
    public void failedGuestLoginOrBindLeavesTheNextLoginAlone() throws Exception {
        FacebookActivity.loginUserId = "fx" + id;
        AccountIndexActivity index = login(AccountIndexActivity.class);
        agree(index);
        try {
            // With the outage on, the guest login fails with a toast. The finally block turns the
            // outage off even if the wait fails.
            backend("/standin/outage?value=on");
            ShadowToast.reset();
            click(index, R.id.fastlogin_img);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            backend("/standin/outage?value=off");
        }
        click(index, R.id.facebook_img); // returns at once, with no guest enter-game dialog
        signIn(index);
        waitFor(index::isFinishing);
        returnToGame(index);
        // The Facebook login after the failed guest login still succeeds with its own id.
        assertEquals("fx" + id, last().getOpenId());

        index = switchAccount();
        agree(index);
        guestLogin(index);
        AccountAutoLoginActivity auto = login(AccountAutoLoginActivity.class);
        // This Facebook id already logged in as its own user above, so binding it to the guest is
        // refused.
        click(auto, R.id.bind_facebook_now);
        signIn(auto);
        waitForToast("This facebook account is bound to another user");
        click(auto, R.id.continue_game); // still returns to the game after the refused bind
        waitFor(auto::isFinishing);
        returnToGame(auto);
        // Three successful logins. The refused bind left the guest's user type at 1.
        assertEquals("[0, 0, 0]", codes.toString());
        assertEquals(1, last().getUserType());
    }

    @Test
    public void savedAccountAutoLogin() throws Exception {
        String name = "s" + id + "@example.com";
        register(name, "secret1");
        AccountAutoLoginActivity auto = login(AccountAutoLoginActivity.class);
        assertEquals(text(R.string.velvonex_current_account, name), label(auto, R.id.current_account));
        // The bind statuses are filled in asynchronously, so the email status is waited for. The
        // registered email shows as bound, and both social accounts show as unbound.
        waitFor(() -> label(auto, R.id.bind_email_status).equals(text(R.string.velvonex_bind_velvonex_account, name)));
        assertEquals(text(R.string.velvonex_no_bind_account), label(auto, R.id.bind_facebook_status));
        assertEquals(text(R.string.velvonex_no_bind_account), label(auto, R.id.bind_google_status));
        click(auto, R.id.continue_game);
        waitFor(auto::isFinishing);
        returnToGame(auto);
        assertEquals(0, last().getUserType());
        assertEquals(name, last().getUserName());

        AccountIndexActivity index = switchAccount();
        // Switching account sets the user type back to -1 before the next login.
        assertEquals(-1, VelvonexSDK.newInstance().getUserType());
        FacebookActivity.loginUserId = "fs" + id;
        agree(index);
        click(index, R.id.facebook_img);
        signIn(index);
        waitFor(index::isFinishing);
        returnToGame(index);
        AccountAutoLoginActivity openIdAuto = login(AccountAutoLoginActivity.class);
        // A Facebook user's auto-login screen shows Facebook as bound.
        waitFor(() -> label(openIdAuto, R.id.bind_facebook_status).equals(text(R.string.velvonex_had_bind_account)));
        click(openIdAuto, R.id.continue_game);
        waitFor(openIdAuto::isFinishing);
        returnToGame(openIdAuto);
        assertEquals("[0, 0, 0, 0]", codes.toString());
        assertEquals(2, last().getUserType());
        assertEquals("fs" + id, last().getOpenId());

        // The forget-password link on the auto-login screen opens the reset screen; open checks
        // that it started.
        click(login(AccountAutoLoginActivity.class), R.id.forget_password);
        open(ForgetPasswordActivity.class);
    }

    @Test
    public void bindingFromAutoLogin() throws Exception {
        AccountIndexActivity index = login(AccountIndexActivity.class);
        agree(index);
        guestLogin(index);
        AccountAutoLoginActivity auto = login(AccountAutoLoginActivity.class);
        FacebookActivity.loginUserId = "fbb" + id;
        SignInHubActivity.accountId = "gb" + id;
        // Binds both social ids in turn. Each bind shows a dialog that closes once the bind is
        // done.
        for (int button : new int[]{R.id.bind_facebook_now, R.id.bind_google_now}) {
            click(auto, button);
            signIn(auto);
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        click(auto, R.id.bind_email_now);
        BindEmailActivity bind = open(BindEmailActivity.class);
        String email = "b" + id + "@example.com";
        type(bind, R.id.email, email);
        click(bind, R.id.send_verification_code);
        waitForToast(text(R.string.velvonex_request_verification_code_success));
        // After a send the button shows a countdown from 60 and cannot be clicked, so any value
        // from 1 to 60 is accepted.
        waitFor(() -> IntStream.rangeClosed(1, 60).anyMatch(
                n -> label(bind, R.id.send_verification_code).equals(text(R.string.velvonex_try_again, n))));
        assertFalse(bind.findViewById(R.id.send_verification_code).isClickable());
        String code = code(email);
        // Picks a code that surely differs from the real one: 000001 if the real code is 000000,
        // and 000000 otherwise.
        type(bind, R.id.verification_code, code.equals("000000") ? "000001" : "000000");
        click(bind, R.id.confirm);
        waitForToast("Wrong verification code");
        type(bind, R.id.verification_code, code);
        click(bind, R.id.confirm);
        waitFor(bind::isFinishing);
        assertEquals(text(R.string.velvonex_bind_email_success), ShadowToast.getTextOfLatestToast());

        // The auto-login screen shown again now reports all three bindings.
        AccountAutoLoginActivity back = open(AccountAutoLoginActivity.class);
        waitFor(() -> label(back, R.id.bind_email_status).equals(text(R.string.velvonex_bind_velvonex_account, email)));
        assertEquals(text(R.string.velvonex_had_bind_account), label(back, R.id.bind_facebook_status));
        assertEquals(text(R.string.velvonex_had_bind_account), label(back, R.id.bind_google_status));
        // Only the guest login reached the callback, because binds report no login result.
        assertEquals("[0]", codes.toString());
    }

    @Test
    public void forgetPassword() throws Exception {
        String name = "f" + id + "@example.com";
        register(name, "secret1");
        AccountLoginActivity screen = accountScreen(switchAccount());
        click(screen, R.id.forget_password);
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        // Each row is an email, a button and the expected toast. The code and the too-short
        // password typed just below stay fixed, so each row fails on the field its toast names.
        Object[][] refused = {{"", R.id.send_verification_code, R.string.velvonex_username_null_limit},
                {"player", R.id.send_verification_code, R.string.velvonex_username_illegal_limit},
                {"", R.id.confirm, R.string.velvonex_username_null_limit},
                {"player", R.id.confirm, R.string.velvonex_username_illegal_limit},
                {name, R.id.confirm, R.string.velvonex_password_length_limit}};
        type(forget, R.id.verification_code, "123456");
        type(forget, R.id.new_password, "abc");
        for (Object[] input : refused) {
            ShadowToast.reset();
            type(forget, R.id.email, (String) input[0]);
            click(forget, (Integer) input[1]);
            assertEquals(text((Integer) input[2]), ShadowToast.getTextOfLatestToast());
        }
        click(forget, R.id.send_verification_code);
        waitForToast(text(R.string.velvonex_request_verification_code_success));
        type(forget, R.id.verification_code, code(name));
        type(forget, R.id.new_password, "newpass2");
        click(forget, R.id.confirm);
        waitFor(forget::isFinishing);
        assertEquals(text(R.string.velvonex_change_password_success), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no spinner left on the closed screen

        screen = open(AccountLoginActivity.class);
        type(screen, R.id.velvonex_login_username, name);
        // The old password no longer works after the reset.
        type(screen, R.id.velvonex_login_password, "secret1");
        click(screen, R.id.account_login);
        waitForToast("Wrong password");
        type(screen, R.id.velvonex_login_password, "newpass2");
        click(screen, R.id.account_login);
        waitFor(screen::isFinishing);
        returnToGame(screen);
        assertEquals("[0, 0]", codes.toString());
        assertEquals(name, last().getUserName());
    }

    @Test
    public void gameUserAndUserType() throws Exception {
        // Storing a game user through the bridge's code 103 is not a login, so the user type below
        // is still -1.
        game.getUserSystem().extraAPI(103, "{\"uid\":\"u" + id + "\",\"name\":\"hero\",\"sessionId\":\"s1\"}");
        User user = AccountManager.newInstance(game).getUser();
        assertEquals("u" + id + " hero s1", user.getUid() + " " + user.getName() + " " + user.getSessionId());

        assertEquals(-1, VelvonexSDK.newInstance().getUserType());
        AccountIndexActivity index = login(AccountIndexActivity.class);
        agree(index);
        guestLogin(index);
        startGame();
        // The guest login is still in force after a restart, so the type reads 1.
        assertEquals(1, VelvonexSDK.newInstance().getUserType());

        Field sdk = VelvonexSDK.class.getDeclaredField("instance");
        sdk.setAccessible(true);
        sdk.set(null, null);
        // A fresh SDK instance reports -1 again even though the guest's login was saved.
        assertEquals(-1, VelvonexSDK.newInstance().getUserType());
    }
}
