/*
 * Runs login, registration, password reset, social login, logout and music requests from the
 * screens and APIs a user reaches. Each test checks both the screen opened next and the account
 * records in cloud. Because each screen is opened separately, a result meant for an earlier screen
 * is passed back with receiveResult. The helpers work as a set: account adds a record that logins
 * can find, and waitForScreen skips intents that name no screen. page settles before reading the
 * fragment container, and fillBaseInfo walks both register fragments.
 */
package com.cydedex.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.cydedex.CloudTest;
import com.cydedex.R;
import com.cydedex.api.AccountApi;
import com.cydedex.api.MusicApi;
import com.cydedex.data.MusicItem;
import com.cydedex.net.DeviceModelUtil;
import com.cydedex.net.ResultCodes;
import com.cydedex.social.SocialSignIn;
import com.cydedex.stubs.server.CloudServer;
import com.cydedex.support.widget.InputEditTextView;
import com.cydedex.ui.MainActivity;
import com.cydedex.ui.activity.CountryCodeActivity;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.ui.login.forgotpwd.ForgotPwdEnterCodeActivity;
import com.cydedex.ui.login.forgotpwd.ForgotPwdEnterEmailActivity;
import com.cydedex.ui.login.register.RegisterBaseInfoFragment;
import com.cydedex.ui.login.register.RegisterNextFragment;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The account jobs against the cloud stand-in, from the screens a user opens. */
public class AccountsTest extends CloudTest {

    /**
     * Adds an account with a new 10-character id; an empty email or phone leaves only the other
     * field to find it by.
     */
    private CloudServer.Account account(String email, String region, String phone, String password) {
        CloudServer.Account a = new CloudServer.Account();
        a.userId = cloud.newId(10);
        a.email = email;
        a.region = region;
        a.phone = phone;
        a.password = password;
        cloud.accounts.add(a);
        return a;
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static Intent waitForScreen(Activity from, Class<?> screen) {
        // The one-slot array lets the lambda keep the intent it took from the queue.
        final Intent[] next = new Intent[1];
        // screens only: other intents started on the way are passed over
        waitFor(() -> (next[0] = nextStarted(from)) != null && next[0].getComponent() != null);
        // The first queued intent that names a screen must be the expected one.
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static void waitForToast(String text) {
        // Only the latest toast is compared, so an earlier toast with the same text does not end
        // the wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Fragment page(StandardActivity host) {
        // settle() first, so that pending fragment transactions have committed before the
        // container is read.
        settle();
        return host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Fills the register info page, picks a birthday, and goes on to the last step. */
    private static void fillBaseInfo(StandardActivity host) {
        Fragment info = page(host);
        assertTrue(info instanceof RegisterBaseInfoFragment);
        type(info.requireView(), R.id.register_edit_first_name, "Ann");
        type(info.requireView(), R.id.register_edit_last_name, "Lee");
        // The birthday field opens a date dialog, and OK accepts the date it shows.
        info.requireView().findViewById(R.id.register_edit_birthday).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        info.requireView().findViewById(R.id.register_next).performClick();
        // Next must have replaced the info page with the last step.
        Fragment next = page(host);
        assertTrue(next instanceof RegisterNextFragment);
        // Pressing finish ends the walk; what follows (an error toast or MainActivity) is checked
        // by the caller.
        next.requireView().findViewById(R.id.register_finish).performClick();
    }

    @Test
    public void emailLogin() {
        account("ann@example.com", "", "", "secret12");
        // setup() takes the start screen through create, start and resume before its buttons are
        // clicked.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        click(start, R.id.btn_login);
        // Login first shows the choices, and email then starts the email login screen.
        click(start, R.id.login_tv_email);
        Intent opened = nextStarted(start);
        EmailLoginActivity login = open(EmailLoginActivity.class, opened);
        type(login.getWindow().getDecorView(), R.id.login_edit_email, "ann@example.com");
        // A wrong password, with the terms box ticked, must fail with the server's error toast.
        type(login.getWindow().getDecorView(), R.id.login_edit_password, "wrong123");
        click(login, R.id.cb_agree);
        click(login, R.id.login_btn_submit);
        waitForToast(login.getString(R.string.errcode_100100004));

        // Only the password is retyped; the email and the ticked box stay from the first try.
        type(login.getWindow().getDecorView(), R.id.login_edit_password, "secret12");
        click(login, R.id.login_btn_submit);
        waitForScreen(login, MainActivity.class);
        // The signed-in user id must be the seeded account's id.
        assertEquals(cloud.findAccount("ann@example.com").userId, AccountApi.getUserId());
        assertTrue(AccountApi.hasValidSession());
        // the chooser closes: Back from the main screen leaves the app
        shadowOf(start).receiveResult(opened, shadowOf(login).getResultCode(), null);
        // Once the result reaches it, the start screen finishes.
        assertTrue(start.isFinishing());
    }

    @Test
    public void phoneLoginWithCountryCode() {
        // A phone account in region 86.
        account("", "86", "13800001111", "secret12");
        // a phone on a Japanese network starts at Japan's code
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkCountryIso("jp");
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        // The country field starts at Japan because of the network's country code.
        assertEquals("Japan", ((InputEditTextView) login.findViewById(R.id.iet_country)).getText().toString());
        click(login, R.id.iet_country);
        Intent pick = nextStarted(login);
        CountryCodeActivity countries = open(CountryCodeActivity.class, pick);
        ListView list = countries.findViewById(R.id.list_country);
        // -1 until a match is found; the loop does not stop, so the last label that starts with
        // "China" wins.
        int china = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (((String) list.getItemAtPosition(i)).startsWith("China")) china = i;
        }
        shadowOf(list).performItemClick(china);
        // The country picker's result is handed back to the login screen as its answer.
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, shadowOf(countries).getResultIntent());

        // The number is typed with its +86 prefix.
        type(login.getWindow().getDecorView(), R.id.ce_phone_num, "+86 13800001111");
        type(login.getWindow().getDecorView(), R.id.ce_pwd, "secret12");
        click(login, R.id.cb_agree);
        click(login, R.id.btn_submit);
        waitForScreen(login, MainActivity.class);
        // After a phone login the stored login type is expected to be 1.
        assertEquals(1, com.cydedex.manager.prefs.AlarmInfoStore.getInt("key_app_login_type", -1));
    }

    @Test
    public void phoneRegister() {
        PhoneRegisterActivity register = Robolectric.buildActivity(PhoneRegisterActivity.class).setup().get();
        type(register.getWindow().getDecorView(), R.id.ce_phone_num, "13800002222");
        type(register.getWindow().getDecorView(), R.id.pe_pwd, "secret12");
        // Asks for a code for a number that has no account yet.
        click(register, R.id.btn_verify_code);
        // the reply is taken (its verify id kept) when the resend countdown starts
        waitFor(() -> !register.findViewById(R.id.btn_verify_code).isEnabled());
        // 000000 is a wrong code.
        type(register.getWindow().getDecorView(), R.id.ce_verify_code, "000000");
        click(register, R.id.btn_submit);
        // a wrong code is only found out when the account is created
        StandardActivity host = open(StandardActivity.class, waitForScreen(register, StandardActivity.class));
        fillBaseInfo(host);
        // The error toast is shown on the register host, after the info pages.
        waitForToast(host.getString(R.string.errcode_100100005));

        // The real code is the last one the cloud sent to this number.
        type(register.getWindow().getDecorView(), R.id.ce_verify_code, cloud.lastCodeFor("13800002222"));
        click(register, R.id.btn_submit);
        // Submitting again opens a new host, which is walked through the info pages once more.
        host = open(StandardActivity.class, waitForScreen(register, StandardActivity.class));
        fillBaseInfo(host);
        waitForScreen(host, MainActivity.class);
        // The new account keeps the password typed on the first page.
        assertEquals("secret12", cloud.findAccount("13800002222").password);
    }

    @Test
    public void phonePasswordReset() {
        // An existing account in region 1 with the old password.
        account("", "1", "5550001", "oldpass1");
        PhoneResetPwdActivity reset = Robolectric.buildActivity(PhoneResetPwdActivity.class).setup().get();
        type(reset.getWindow().getDecorView(), R.id.ce_phone_num, "5550001");
        type(reset.getWindow().getDecorView(), R.id.pe_pwd, "newpass1");
        click(reset, R.id.btn_verify_code);
        // Waits for the countdown to start before the code is typed.
        waitFor(() -> !reset.findViewById(R.id.btn_verify_code).isEnabled());
        type(reset.getWindow().getDecorView(), R.id.ce_verify_code, cloud.lastCodeFor("5550001"));
        click(reset, R.id.btn_submit);
        // The reset screen closes on success.
        waitFor(reset::isFinishing);
        assertEquals("newpass1", cloud.findAccount("5550001").password);
    }

    @Test
    public void emailRegister() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        click(start, R.id.btn_register);
        click(start, R.id.register_tv_email);
        Intent opened = nextStarted(start);
        EmailRegisterActivity register = open(EmailRegisterActivity.class, opened);
        // The email, password and confirmation are all typed before submitting.
        type(register.getWindow().getDecorView(), R.id.register_edit_email, "bob@example.com");
        type(register.getWindow().getDecorView(), R.id.register_edit_password, "secret12");
        type(register.getWindow().getDecorView(), R.id.register_edit_repassword, "secret13");
        click(register, R.id.register_submit);
        // The mismatch toast is checked at once, without waiting, so it is shown before any
        // request is sent.
        assertEquals(register.getString(R.string.txt_more_modify_pwd_confirm_pwd_not_match),
                ShadowToast.getTextOfLatestToast());

        type(register.getWindow().getDecorView(), R.id.register_edit_repassword, "secret12");
        click(register, R.id.register_submit);
        StandardActivity host = open(StandardActivity.class, waitForScreen(register, StandardActivity.class));
        // The host shows the verification code page first.
        Fragment code = page(host);
        // Resend, once its countdown is over, sends a new code to the address being registered; it replaces the first
        String first = cloud.lastCodeFor("bob@example.com");
        // A code is typed before resending.
        type(code.requireView(), R.id.it_verify_code, "123123");
        // Moves the main looper's clock on 61 seconds so the countdown's posted steps run out
        // before Resend is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        code.requireView().findViewById(R.id.bt_resend).performClick();
        // Waits until a new code has replaced the first one.
        waitFor(() -> !first.equals(cloud.lastCodeFor("bob@example.com")));
        type(code.requireView(), R.id.it_verify_code, first);
        code.requireView().findViewById(R.id.verify_submit).performClick();
        // The first code is now rejected.
        waitForToast(host.getString(R.string.errcode_100100005));
        type(code.requireView(), R.id.it_verify_code, cloud.lastCodeFor("bob@example.com"));
        code.requireView().findViewById(R.id.verify_submit).performClick();
        // The latest code leads on to the info page.
        waitFor(() -> page(host) instanceof RegisterBaseInfoFragment);
        fillBaseInfo(host);
        waitForScreen(host, MainActivity.class);
        assertEquals("secret12", cloud.findAccount("bob@example.com").password);
        // The register screen also finishes, and its result is handed back to the start screen.
        waitFor(register::isFinishing);
        shadowOf(start).receiveResult(opened, shadowOf(register).getResultCode(), null);
        assertTrue(start.isFinishing());
    }

    @Test
    public void emailRegisterPasswordsClearedTurnSubmitOff() {
        EmailRegisterActivity register = Robolectric.buildActivity(EmailRegisterActivity.class).setup().get();
        type(register.getWindow().getDecorView(), R.id.register_edit_email, "dan@example.com");
        type(register.getWindow().getDecorView(), R.id.register_edit_password, "secret12");
        type(register.getWindow().getDecorView(), R.id.register_edit_repassword, "secret12");
        // Submit is on with the email and both passwords filled.
        assertTrue(register.findViewById(R.id.register_submit).isEnabled());
        // both passwords cleared again: nothing left to register with
        type(register.getWindow().getDecorView(), R.id.register_edit_password, "");
        type(register.getWindow().getDecorView(), R.id.register_edit_repassword, "");
        // Clearing both passwords turns Submit off even though the email is still there.
        assertFalse(register.findViewById(R.id.register_submit).isEnabled());
    }

    @Test
    public void emailForgotPassword() {
        account("cat@example.com", "", "", "oldpass1");
        ForgotPwdEnterEmailActivity enter = Robolectric.buildActivity(ForgotPwdEnterEmailActivity.class).setup().get();
        // "cat@example" has no dot after the @, so it is refused with a toast before any request
        // is made.
        type(enter.getWindow().getDecorView(), R.id.itv_forget_username, "cat@example");
        click(enter, R.id.forget_next);
        assertEquals(enter.getString(R.string.txt_start_account_error_email_addr), ShadowToast.getTextOfLatestToast());

        type(enter.getWindow().getDecorView(), R.id.itv_forget_username, "cat@example.com");
        click(enter, R.id.forget_next);
        ForgotPwdEnterCodeActivity code = open(ForgotPwdEnterCodeActivity.class,
                waitForScreen(enter, ForgotPwdEnterCodeActivity.class));
        // The emailed reset code and the new password are typed together.
        type(code.getWindow().getDecorView(), R.id.iet_forget_code, cloud.lastCodeFor("cat@example.com"));
        type(code.getWindow().getDecorView(), R.id.iet_forget_new_pwd, "newpass12");
        click(code, R.id.forget_sumbit);
        // A successful reset leads back to email login.
        waitForScreen(code, EmailLoginActivity.class);
        assertEquals("newpass12", cloud.findAccount("cat@example.com").password);
    }

    @Test
    public void socialLoginThenCreateAccount() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        click(start, R.id.btn_login);
        // The login choices include Facebook.
        assertTrue(start.findViewById(R.id.login_tv_facebook).isShown());
        click(start, R.id.login_tv_google);
        // Google with no account set fails with its error toast.
        assertEquals(start.getString(R.string.errcode_login_google_fail), ShadowToast.getTextOfLatestToast());

        // Sets the social account to provider "facebook", id "g-42", name "Dee" and an empty
        // email.
        SocialSignIn.setAccount("facebook", "g-42", "Dee", "");
        click(start, R.id.login_tv_facebook);
        waitForScreen(start, MainActivity.class);

        CreateAccountForThirdLoginActivity create =
                Robolectric.buildActivity(CreateAccountForThirdLoginActivity.class).setup().get();
        type(create.getWindow().getDecorView(), R.id.register_edit_email, "dee@example.com");
        type(create.getWindow().getDecorView(), R.id.register_edit_password, "secret12");
        click(create, R.id.register_submit);
        // Creating an account from a social login ends on MainActivity.
        waitForScreen(create, MainActivity.class);
        CloudServer.Account dee = cloud.findAccount("dee@example.com");
        // The new account is linked to the social id.
        assertEquals("g-42", dee.socialId);
        assertEquals("secret12", dee.password);
    }

    @Test
    public void logoutFromTheMePage() {
        // Keeps the account record so its token can be checked after logout.
        CloudServer.Account ann = signIn("ann@example.com", "secret12");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Opens the Me page, where the logout item lives.
        click(main, R.id.riv_me);
        settle();
        click(main, R.id.item_logout);
        // The latest dialog is the logout confirmation.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForScreen(main, StartActivity.class);
        // The record's token is cleared, and so is the app's, while the saved email stays for the
        // next login.
        assertEquals("", ann.token);
        assertTrue(AccountApi.getToken().isEmpty());
        assertEquals("ann@example.com", AccountApi.getSavedEmail());
        // the install's FCM token was bound before the session ended, and the screen opened once
        String fcm = FirebaseMessaging.getInstance().getToken().getResult();
        // The first bind request must carry the install's current push token.
        assertEquals(fcm, cloud.received.get("/user/bind_push_token").get(0).get("push_token"));
        assertEquals(fcm, AccountApi.getSavedPushToken());
        // Exactly one logout request reaches the cloud.
        assertEquals(1, cloud.received.get("/user/logout").size());
        // waitForScreen took the StartActivity intent, so no second start is queued.
        assertNull(nextStarted(main));
    }

    @Test
    public void logoutThatCannotBeSentIsToldOnce() {
        signIn("ann@example.com", "secret12");
        // With an empty host list for the access host type, the logout request has nowhere to go.
        DeviceModelUtil.hostMaps.put(DeviceModelUtil.HostType.HOST_TYPE_ACCESS, new ArrayList<String>());
        final List<Integer> results = new ArrayList<>();
        AccountApi.logout(results::add);
        settle();
        // The callback runs exactly once, with NETWORK_ERROR.
        assertEquals(1, results.size());
        assertEquals(ResultCodes.NETWORK_ERROR, (int) results.get(0));
        // The local token is cleared even though the request failed.
        assertTrue(AccountApi.getToken().isEmpty());
    }

    @Test
    public void logoutWithAnEmptyPushTokenStillReachesTheStartScreen() {
        signIn("ann@example.com", "secret12");
        // commit() writes synchronously, so the empty push token is in place before MainActivity
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("fcm_stand_in", Context.MODE_PRIVATE)
                .edit().putString("token", "").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        click(main, R.id.riv_me);
        settle();
        click(main, R.id.item_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForScreen(main, StartActivity.class);
        // Logout still reaches the start screen and clears the token.
        assertTrue(AccountApi.getToken().isEmpty());
    }

    @Test
    public void musicListAndClipRequest() throws Exception {
        signIn("ann@example.com", "secret12");
        // The cloud's music list holds a single item.
        cloud.musicList.put(new JSONObject().put("id", "7").put("name", "Lullaby").put("url", "http://x/7.mp3"));
        final List<?>[] musics = new List<?>[1];
        // The call returns true when the request is sent; the list then arrives through the
        // callback.
        assertTrue(MusicApi.queryMusicList("lullaby", (code, list) -> musics[0] = list));
        waitFor(() -> musics[0] != null);
        assertEquals("Lullaby", ((MusicItem) musics[0].get(0)).name);

        // MIN_VALUE marks no reply yet, so any code, including 0, ends the wait.
        final int[] result = {Integer.MIN_VALUE};
        assertTrue(MusicApi.requestClipList("CAM1", 1700000000L, "door", 30, true, (code, json) -> result[0] = code));
        waitFor(() -> result[0] != Integer.MIN_VALUE);
        assertEquals(0, result[0]);
        // The request body carries the clip name, and true is sent as attach_osd "1".
        assertEquals("door", cloud.received.get("/device/mgr").get(0).get("clip_name"));
        assertEquals("1", cloud.received.get("/device/mgr").get(0).get("attach_osd"));

        // initAccount leaves no user info.
        AccountApi.initAccount();
        assertNull(AccountApi.getUserInfo());
        // With no user, the query returns false and its callback does not run, so musics[0] keeps
        // the earlier list.
        assertTrue(!MusicApi.queryMusicList("lullaby", (code, list) -> musics[0] = null));
        assertNotNull(musics[0]);
    }
}
