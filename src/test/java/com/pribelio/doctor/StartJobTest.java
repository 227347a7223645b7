/*
 * Drives the app's start-up screens under Robolectric against a local BackendStub that serves a
 * JSON data file. Each test starts its own stub, taps through the login, password-reset or welcome
 * screens, and then checks saved preferences, toasts, started activities or dialogs. The server is
 * started inside each test rather than in a @Before, because the forced-update test first writes a
 * changed copy of the data file. stopServer stops the stub after every test and lets late replies
 * settle. The tests depend on that, since each one opens the stub on the same port.
 */
package com.pribelio.doctor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.UserSession;
import com.pribelio.common.util.PrefsHelper;
import com.pribelio.doctor.activity.FindPassActivity;
import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.activity.LoginActivity;
import com.pribelio.doctor.activity.WelcomeActivity;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.service.UserAutoLoginService;
import com.pribelio.doctor.view.dialog.AppUpdateDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStub;

/** The start job: launcher, update check, login, auto-login. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    /**
     * Set by startServer at the start of every test. stopServer dereferences it, so each test must
     * call startServer before anything else.
     */
    private BackendStub server;

    private void startServer(Path data) throws Exception {
        // Every test opens the stub on the same port, 8080.
        server = new BackendStub(data, 8080);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // a home screen's HTTP request still on its way now fails; its error toast is delivered
        // in this test, not in the next one (whose looper would run it without this test's views)
        for (int i = 0; i < 50; i++) {
            // Fifty rounds, each advancing the main looper by 100 ms of virtual time and then
            // sleeping 10 ms of real time. That gives background threads time to post their
            // failures and the looper a turn to run them before the test ends.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Builds a fresh LoginActivity through its whole lifecycle, fills both fields and clicks
     * login. Any request goes out in the background, so callers check its outcome with Screens'
     * waits rather than at once.
     */
    private LoginActivity loginWith(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        // Returned so the caller can check toasts and started activities on this same instance.
        return login;
    }

    @Test
    public void loginWithTheSampleAccountEndsOnHomeWithTheSessionSaved() throws Exception {
        startServer(Paths.get("stubs/server/sample-data.json"));
        LoginActivity login = loginWith("13800138000", "123456");
        // Expects the home screen as the next screen started from the login screen.
        Screens.next(login, HomePageActivity.class);

        // The user name is kept in preferences under user_id.
        assertEquals("13800138000", PrefsHelper.getString(login, "user_id"));
        UserSession saved = UserSession.loadFromPreferences(login);
        // The saved session's uin is 10001, the sample account's id that the other tests use as
        // UIN.
        assertEquals(10001, saved.getUin());
        assertTrue(saved.hasSessionBytes());
        // The session bytes restored from preferences must equal those held by the application
        // object. That lets a later launch resume the same session.
        assertArrayEquals(((BasePribeLioApp) login.getApplication()).getSessionBytes(), saved.getSessionBytes());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysOnLogin() throws Exception {
        startServer(Paths.get("stubs/server/sample-data.json"));
        LoginActivity login = loginWith("13800138000", "654321");
        // The reply arrives from the stub asynchronously, so the test waits for the toast; its
        // text is the server's error message.
        assertTrue(Screens.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // No activity was started, so the app is still on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anEmptyOrNonPhoneUserNameSendsNothing() throws Exception {
        startServer(Paths.get("stubs/server/sample-data.json"));
        LoginActivity login = loginWith("", "123456");
        // The empty name is rejected locally, so the toast is checked at once without waiting.
        assertEquals(login.getString(R.string.empty_user_name), ShadowToast.getTextOfLatestToast());
        loginWith("doctor", "123456");
        assertEquals(login.getString(R.string.no_phonenum_hint), ShadowToast.getTextOfLatestToast());
        // Waits a fixed two seconds of real time, so a request sent by either attempt would have
        // reached the stub. served() of zero proves that neither was sent.
        long end = System.currentTimeMillis() + 2000;
        Screens.await(() -> System.currentTimeMillis() > end);
        assertEquals(0, server.served());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCodeAndTheNewOneLogsIn() throws Exception {
        startServer(Paths.get("stubs/server/sample-data.json"));
        // This call only brings up the login screen; the test then follows the forgotten-password
        // link.
        LoginActivity login = loginWith("13800138000", "");
        login.findViewById(R.id.forget_pass).performClick();
        FindPassActivity find = Screens.next(login, FindPassActivity.class);
        ((EditText) find.findViewById(R.id.find_pass_phone)).setText("13800138000");
        find.findViewById(R.id.modify_pass_code_btn).performClick();
        // The code the stub generated for this number is read back from its store once the request
        // has reached it, and is then typed into the form.
        assertTrue(Screens.await(() -> server.store.verifyCode("13800138000") != null));
        ((EditText) find.findViewById(R.id.modify_pass_code)).setText(server.store.verifyCode("13800138000"));
        ((EditText) find.findViewById(R.id.new_pass_one)).setText("abcdef");
        ((EditText) find.findViewById(R.id.new_pass_two)).setText("abcdef");
        find.findViewById(R.id.modify_pass_ok_btn).performClick();
        // A successful reset returns to the login screen.
        Screens.next(find, LoginActivity.class);

        // The new password logs in, which shows that the stub stored it.
        Screens.next(loginWith("13800138000", "abcdef"), HomePageActivity.class);
    }

    @Test
    public void aRelaunchWithAStoredSessionLogsInWithoutTheLoginScreen() throws Exception {
        startServer(Paths.get("stubs/server/sample-data.json"));
        LoginActivity login = loginWith("13800138000", "123456");
        Screens.next(login, HomePageActivity.class);
        // With these three first-run flags false, WelcomeActivity takes the path of a returning
        // user who has a stored session.
        DoctorApplication app = (DoctorApplication) RuntimeEnvironment.getApplication();
        PrefsHelper.putBoolean(app, "isFirstInstall", false);
        PrefsHelper.putBoolean(app, "first_login", false);
        PrefsHelper.putBoolean(app, "key_is_need_clear_first_install", false);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent autoLogin = null;
        // Polls for up to 15 seconds of real time and drains the started-services queue each
        // round. Any service other than UserAutoLoginService is skipped.
        for (long end = System.currentTimeMillis() + 15000; autoLogin == null && System.currentTimeMillis() < end; ) {
            Screens.await(() -> true);
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && started.getComponent().getClassName().equals(UserAutoLoginService.class.getName())) {
                autoLogin = started;
            }
        }
        // Robolectric records service starts without running them, so the captured intent is run
        // by hand: create, then one startCommand. Its login should take the welcome screen on to
        // home.
        Robolectric.buildService(UserAutoLoginService.class, autoLogin).create().startCommand(0, 1);
        Screens.next(welcome, HomePageActivity.class);
    }

    @Test
    public void aForcedUpdateShowsADialogThatCannotBeDismissed() throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/sample-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonObject("app_update").addProperty("min_version", "9.0.0.0");
        data.getAsJsonObject("app_update").addProperty("newest_version", "9.0.0.0");
        Path file = Files.createTempFile("forced-update", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        startServer(file);

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The update check runs after the welcome screen appears, so the test waits for an
        // AppUpdateDialog to become the latest dialog.
        assertTrue(Screens.await(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back would close an ordinary dialog. This one staying shown, with outside touches not
        // cancelling it, shows that it cannot be dismissed.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
    }
}
