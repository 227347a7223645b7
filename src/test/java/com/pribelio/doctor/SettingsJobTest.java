/*
 * Exercises the account and settings flows of the doctor app under Robolectric, with a BackendStub
 * serving the sample account on port 8080. Most tests go through studio(), which resets the
 * database helper singleton, starts the stub, logs in and opens the studio tab. From there,
 * settings() opens SettingsActivity. Helpers read the menu dialog on top (tapMenu), the next
 * started intent (started) and a held long press (longPress). The assertions read the stub's store
 * directly to confirm what the app sent. The update test skips the login: it starts the stub
 * itself from a changed copy of the data and launches WelcomeActivity twice to check the
 * once-per-period offer.
 */
package com.pribelio.doctor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribelio.doctor.activity.AccountDetailsWebActivity;
import com.pribelio.doctor.activity.ClearStorageActivity;
import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.activity.LoginActivity;
import com.pribelio.doctor.activity.ModifyPassWordActivity;
import com.pribelio.doctor.activity.NormalWebActivity;
import com.pribelio.doctor.activity.PatientListActivity;
import com.pribelio.doctor.activity.SetFontActivity;
import com.pribelio.doctor.activity.SettingsActivity;
import com.pribelio.doctor.activity.SystemMsgActivity;
import com.pribelio.doctor.activity.WelcomeActivity;
import com.pribelio.doctor.activity.im.ChatFreeActivity;
import com.pribelio.doctor.cache.ChatMsgDeduper;
import com.pribelio.doctor.config.ApiUrls;
import com.pribelio.doctor.cache.OnlineStateManager;
import com.pribelio.doctor.db.PribelioDatabaseHelper;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.download.FileCacheManager;
import com.pribelio.doctor.hx.activity.HXFeedbackActivity;
import com.pribelio.doctor.utils.JsBridge;
import com.pribelio.doctor.view.dialog.AppUpdateDialog;
import com.pribelio.doctor.view.dialog.DownloadDialog;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;
import com.pribelio.doctor.view.ptr.pribelio.PullToRefreshSwipeMenuListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStub;

/** The account web pages, the settings and the app update, reached from the studio tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    /**
     * Set in studio() or, for the update test, directly; stopped after every test.
     */
    private BackendStub server;

    @After
    public void stopServer() throws Exception {
        // Frees port 8080 for the next test's stub.
        server.stop();
    }

    private HomePageActivity studio() throws Exception {
        // the database helper is a process-wide singleton: this test's app process starts without it
        Screens.freshProcess(PribelioDatabaseHelper.class);
        // Started after the singleton reset and before login, since login needs the stub
        // answering.
        server = new BackendStub(Paths.get("stubs/server/sample-data.json"), 8080);
        HomePageActivity home = Screens.login("13800138000", "123456");
        home.findViewById(R.id.tab_studio).performClick();
        // The settings icon exists only once the studio tab is shown; callers click it right
        // after.
        Screens.await(() -> home.findViewById(R.id.iv_setting) != null);
        return home;
    }

    private SettingsActivity settings(HomePageActivity home) {
        // SettingsActivity is started from the home screen, and Screens.next returns it once it is
        // running.
        home.findViewById(R.id.iv_setting).performClick();
        return Screens.next(home, SettingsActivity.class);
    }

    /** Taps the row with this text in the menu dialog on top. */
    private static void tapMenu(String text) {
        // The menu is the latest dialog; its rows are built from the adapter, not read from the
        // ListView's laid-out children.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview_menu);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null convertView makes the adapter inflate a fresh row, whose click
            // listener on text_menu_layout is the one the dialog uses.
            View row = adapter.getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(R.id.text_menu_title)).getText().toString())) {
                row.findViewById(R.id.text_menu_layout).performClick();
                return;
            }
        }
        // Reached only when no row's title matches, so a renamed menu entry fails loudly here.
        throw new AssertionError("no menu row " + text);
    }

    /** The screen the app starts next from this one, waiting for it. */
    private static Intent started(Activity from) {
        // A one-element array lets the lambda keep the intent it found, because captured locals
        // must be effectively final.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call to started() consumes
        // one start, in order.
        Screens.await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void theBillPageLoadsWithThePayTokenAndTheBridgeOpensScreens() throws Exception {
        HomePageActivity home = studio();
        home.findViewById(R.id.tv_bill).performClick();
        AccountDetailsWebActivity bill = Screens.next(home, AccountDetailsWebActivity.class);
        WebView web = bill.findViewById(R.id.account_details_webview);
        assertEquals(ApiUrls.billUrl.replaceFirst("http", "https"), shadowOf(web).getLastLoadedUrl());

        // The bridge is registered under the name "mobile"; calling its methods directly stands in
        // for the page's JavaScript.
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("mobile");
        bridge.requestPayToken();
        // The token is handed back by loading a javascript: URL that calls
        // callBackTokenInformation, so the last loaded URL carries it.
        assertTrue(Screens.await(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:callBackTokenInformation(")));
        String token = server.store.accountByUin(10001).get("pay_token").getAsString();
        // The token must appear quoted inside that call, matching the pay_token the stub holds for
        // uin 10001.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"" + token + "\""));

        bridge.openChat();
        // openChat and openPatientList each start one screen; since started() consumes intents,
        // these checks must keep this order.
        assertEquals(HXFeedbackActivity.class.getName(), started(bill).getComponent().getClassName());
        bridge.openPatientList();
        assertEquals(PatientListActivity.class.getName(), started(bill).getComponent().getClassName());
        bridge.closePage();
        // closePage finishes the page, possibly from a posted task, so it is awaited.
        assertTrue(Screens.await(bill::isFinishing));
    }

    @Test
    public void viewingTheSystemMessagesMarksThemReadAndARowOpensItsPage() throws Exception {
        HomePageActivity home = studio();
        // Two unread messages, newest first by timestamp; only the first links to the bill page,
        // and the second has an empty URL.
        JsonArray sent = JsonParser.parseString("[{\"system_msg_id\":\"2\",\"system_msg_content\":\"账单已更新\",\"system_msg_url\":\""
                + ApiUrls.billUrl + "\",\"system_msg_timestamp\":1717300000,\"is_read\":0},{\"system_msg_id\":\"1\",\"system_msg_content\":\"欢迎\","
                + "\"system_msg_url\":\"\",\"system_msg_timestamp\":1717200000,\"is_read\":0}]").getAsJsonArray();
        // The array is added while holding the store's monitor, as the other store reads and edits
        // in these tests do.
        synchronized (server.store) {
            server.store.accountByUin(10001).add("system_msgs", sent);
        }
        home.findViewById(R.id.iv_system_message).performClick();
        SystemMsgActivity messages = Screens.next(home, SystemMsgActivity.class);
        ListView list = ((PullToRefreshListView) messages.findViewById(R.id.view_pull_to_refresh)).getListView();
        // The adapter count includes the list's footers, so for example 3 items with one footer
        // means the 2 messages have loaded.
        assertTrue(Screens.await(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2));
        // Gson's add keeps the array itself in the account, so the stub marking messages read is
        // visible through sent.
        for (JsonElement msg : sent) {
            assertEquals(1, msg.getAsJsonObject().get("is_read").getAsInt());
        }
        // Position 0 is the newer message, whose URL is the bill page.
        list.performItemClick(null, 0, 0);
        WebView page = Screens.next(messages, NormalWebActivity.class).findViewById(R.id.normal_webview);
        assertEquals(ApiUrls.billUrl.replaceFirst("http", "https"), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void checkingForAnUpdateOnTheNewestVersionSaysSo() throws Exception {
        SettingsActivity settings = settings(studio());
        settings.findViewById(R.id.setting_update_layout).performClick();
        // The sample data's newest version does not exceed the app's, so only the toast appears.
        assertTrue(Screens.toast("当前版本已是最新版本!"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
    }

    @Test
    public void modifyPasswordChecksTheInputsAndTheCodeThenOpensLogin() throws Exception {
        SettingsActivity settings = settings(studio());
        settings.findViewById(R.id.setting_modify_password_layout).performClick();
        ModifyPassWordActivity modify = Screens.next(settings, ModifyPassWordActivity.class);
        EditText code = modify.findViewById(R.id.modify_pass_code);
        EditText one = modify.findViewById(R.id.new_pass_one);
        EditText two = modify.findViewById(R.id.new_pass_two);
        // Five characters fail the 6 to 16 length check, which runs before the code check and
        // without a request.
        one.setText("abcde");
        two.setText("abcde");
        modify.findViewById(R.id.modify_pass_ok_btn).performClick();
        assertEquals("密码长度为6-16位!", ShadowToast.getTextOfLatestToast());
        one.setText("abcdef");
        two.setText("abcdef");
        // With a valid length, the empty code field is refused next, still locally.
        modify.findViewById(R.id.modify_pass_ok_btn).performClick();
        assertEquals("请正确输入验证码!", ShadowToast.getTextOfLatestToast());

        modify.findViewById(R.id.modify_pass_code_btn).performClick();
        // Asking for a code makes the stub record one for the phone; the test reads it back from
        // the store.
        assertTrue(Screens.await(() -> server.store.verifyCode("13800138000") != null));
        String sent = server.store.verifyCode("13800138000");
        // Any value other than the sent code will do: 111111 if the stub sent 000000, otherwise
        // 000000.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        modify.findViewById(R.id.modify_pass_ok_btn).performClick();
        assertTrue(Screens.toast("验证码错误"));
        // A rejected code leaves the stored password unchanged.
        assertEquals("123456", server.store.account("13800138000").get("password").getAsString());

        code.setText(sent);
        modify.findViewById(R.id.modify_pass_ok_btn).performClick();
        // A correct code changes the password on the stub and opens login, also finishing the
        // settings screen behind it.
        Screens.next(modify, LoginActivity.class);
        assertEquals("abcdef", server.store.account("13800138000").get("password").getAsString());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theLargeFontMakesTheChatTextLarger() throws Exception {
        // the sync's de-duplicator is a process-wide singleton too: this app process has seen no message yet
        Screens.freshProcess(ChatMsgDeduper.class);
        HomePageActivity home = studio();
        SettingsActivity settings = settings(home);
        settings.findViewById(R.id.setting_modify_font_layout).performClick();
        SetFontActivity font = Screens.next(settings, SetFontActivity.class);
        // The larger-font choice is saved from the title bar; the toast is checked at once, so the
        // save happens on the click.
        font.findViewById(R.id.rb_bigger).performClick();
        font.findViewById(R.id.titlebar_right_layout).performClick();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        settings.finish();
        // 李强's free chat (5001): his message shows in the large size (17sp, else 16sp)
        home.findViewById(R.id.tab_consult).performClick();
        home.findViewById(R.id.consult_free_click_view).performClick();
        // Arrays let the awaited lambda hand back the list and the found row position.
        ListView[] list = new ListView[1];
        int[] at = {-1};
        assertTrue(Screens.await(() -> {
            PullToRefreshSwipeMenuListView pull = home.findViewById(R.id.consult_free_listview);
            list[0] = pull == null ? null : pull.getListView();
            for (int i = 0; list[0] != null && list[0].getAdapter() != null && i < list[0].getAdapter().getCount(); i++) {
                Object item = list[0].getAdapter().getItem(i);
                // at keeps the last position whose record is sheet 5001 and stays -1 until the
                // list has loaded one.
                at[0] = item instanceof RecordDbBean && ((RecordDbBean) item).getSheetId() == 5001 ? i : at[0];
            }
            return at[0] >= 0;
        }));
        list[0].performItemClick(null, at[0], 0);
        ChatFreeActivity chat = Screens.next(home, ChatFreeActivity.class);
        ListView messages = chat.findViewById(R.id.chat_page_listview);
        TextView[] text = new TextView[1];
        assertTrue(Screens.await(() -> {
            for (int i = 0; i < messages.getAdapter().getCount(); i++) {
                // Rows are inflated fresh; rows that are not text messages have no msg_text_tv and
                // give null.
                TextView body = messages.getAdapter().getView(i, null, messages).findViewById(R.id.msg_text_tv);
                text[0] = body != null && "医生您好，我咳嗽一周了。".equals(body.getText().toString()) ? body : text[0];
            }
            return text[0] != null;
        }));
        // 17sp turned into pixels with the chat's display metrics; the 0.5 px tolerance absorbs
        // rounding in the text size.
        float large = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, chat.getResources().getDisplayMetrics());
        assertEquals(large, text[0].getTextSize(), 0.5f);
    }

    @Test
    public void theServicePhoneIsSavedThenLogoutAsksAndOpensLoginWithoutTheSession() throws Exception {
        SettingsActivity settings = settings(studio());
        settings.findViewById(R.id.setting_save_phone_layout).performClick();
        // The service phone setting is saved on the stub, confirmed by its toast.
        assertTrue(Screens.toast("保存成功"));
        // the sample doctor is online on the server: logout offers to take him offline as well
        assertTrue(Screens.await(() -> OnlineStateManager.getInstance().getLastTime() != 0));
        settings.findViewById(R.id.setting_logout_layout).performClick();
        // Logging out goes through the menu dialog; picking 退出 confirms it.
        tapMenu("退出");
        Intent login = started(settings);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes login the only screen left, so back cannot return to the
        // logged-in app.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
        // The stored session is cleared on logout, before the app restarts at login.
        assertFalse(((com.pribelio.common.BasePribeLioApp) settings.getApplication()).getUserSession().hasSessionBytes());
        // The offline requests finish after the login screen starts, so both service states on the
        // stub are awaited under the store's monitor.
        assertTrue(Screens.await(() -> {
            synchronized (server.store) {
                return server.store.account("13800138000").getAsJsonObject("quick_service").get("online_duration").getAsLong() == 0
                        && server.store.account("13800138000").getAsJsonObject("tel_service").get("server_status").getAsInt() == 2;
            }
        }));
    }

    @Test
    public void clearingStorageRemovesOnlyPicturesAndVoiceOlderThanAWeek() throws Exception {
        SettingsActivity settings = settings(studio());
        // Two files of 100 bytes each, in two of the app's cache directories.
        File old = new File(FileCacheManager.getDirectory(2), "old.jpg");
        File recent = new File(FileCacheManager.getDirectory(3), "recent.amr");
        for (File file : new File[]{old, recent}) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[100]);
        }
        // Eight days in milliseconds, computed in long: 8 × 24 × 3600 × 1000 = 691,200,000, so the
        // file is older than a week.
        old.setLastModified(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        settings.findViewById(R.id.setting_clear_layout).performClick();
        ClearStorageActivity clear = Screens.next(settings, ClearStorageActivity.class);
        TextView button = clear.findViewById(R.id.clear_storage_btn);
        // Only the old file counts toward the total, so the button offers 100 B rather than 200 B.
        assertTrue(Screens.await(() -> "清理选中项 （100B）".equals(button.getText().toString())));
        button.performClick();
        // Deletion happens on the click, since the files are checked without waiting.
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    private static void longPress(View view) {
        // Down and up share a downTime 3100 ms apart, with the move coordinates unchanged, so the
        // view sees one held press.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the main looper clock by 3100 ms runs any delayed long-press callback the view
        // posted before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 3100, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void aLongPressOnAboutUploadsTheLogWhichTheServerThenServes() throws Exception {
        SettingsActivity settings = settings(studio());
        // The upload is started only after the app has created its database file.
        assertTrue(Screens.await(() -> settings.getDatabasePath("PribelioDoctor.db").exists()));
        longPress(settings.findViewById(R.id.setting_about_layout));
        tapMenu("上传日志");
        // After picking 上传日志 from the long-press menu, the success toast means the stub recorded
        // the upload.
        assertTrue(Screens.toast("日志文件上传成功"));

        JsonObject upload = server.store.accountByUin(10001).getAsJsonArray("uploads").get(0).getAsJsonObject();
        assertEquals("debuglog", upload.get("file_type").getAsString());
        // The zip the app built in its files directory must equal, byte for byte, what the stub
        // serves at the recorded URL.
        byte[] zip = Files.readAllBytes(new File(settings.getFilesDir(), "Log.zip").toPath());
        try (InputStream in = new URL(upload.get("url").getAsString()).openStream()) {
            assertArrayEquals(zip, in.readAllBytes());
        }

        // A new stub session for uin 10001 leaves the app with an outdated session, so the second
        // upload is refused.
        server.store.newSession(10001);
        longPress(settings.findViewById(R.id.setting_about_layout));
        tapMenu("上传日志");
        assertTrue(Screens.toast("日志文件上传失败"));
    }

    @Test
    public void anOptionalUpdateIsOfferedOncePerPeriodAndDownloadsToTheInstaller() throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/sample-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        // Raising newest_version in a temp copy makes the update check find a newer version.
        data.getAsJsonObject("app_update").addProperty("newest_version", "4.3.0.0");
        Path file = Files.createTempFile("optional-update", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        // No login here: the stub is started directly and the app is launched from its welcome
        // screen.
        server = new BackendStub(file, 8080);

        // setup() runs create, start and resume, which starts the update check.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(Screens.await(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog));
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.btn_confirm).performClick();
        // Confirming the update replaces its dialog with the download dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        // The finished download is handed to the package installer as a VIEW intent on a non-empty
        // file.
        Intent install = started(welcome);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
        // The app kills its own process after handing off the install.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Clearing the recorded dialogs makes a later check see only what the relaunch shows.
        ShadowDialog.reset();
        WelcomeActivity relaunch = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The relaunch goes on to its next screen without offering the update again inside the
        // same period.
        assertTrue(started(relaunch) != null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AppUpdateDialog);
    }
}
