/*
 * End-to-end Robolectric tests of quick consultations. Each test starts a BackendStub on port 8080
 * from the sample JSON, logs in through Screens and taps through the real activities and dialogs.
 * It then checks both the screens and the server's JSON store for account UIN. Tests read or
 * change the store inside synchronized(server.store), and where the app must notice a change they
 * push a command over the app's push connection. Helpers find a list row by sheet id and state,
 * read a bubble's send state from which views are visible, and hand activity results back by hand.
 * The main looper is advanced explicitly wherever the app waits on time.
 */
package com.pribelio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribelio.doctor.activity.CaseDescQuickActivity;
import com.pribelio.doctor.activity.ConsultHistoryActivity;
import com.pribelio.doctor.activity.EvaluationUserActivity;
import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.activity.im.ChatQuickActivity;
import com.pribelio.doctor.cache.ChatMsgDeduper;
import com.pribelio.doctor.cache.UnreadCountHelper;
import com.pribelio.doctor.db.PribelioDatabaseHelper;
import com.pribelio.doctor.db.QuickChatDao;
import com.pribelio.doctor.db.bean.RecordQuickDbBean;
import com.pribelio.doctor.view.dialog.ReceptionDialog;
import com.pribelio.doctor.view.ptr.pribelio.PullToRefreshSwipeMenuListView;

import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.BackendStub;

/** The quick consultation: reception, the chat, the end and the evaluation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickConsultJobTest {
    /**
     * The sample account's uin; every store lookup and push in this class goes through it.
     */
    private static final int UIN = 10001;
    private BackendStub server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a new server on the same port, so stopServer must have run for the
        // previous test before this binds.
        server = new BackendStub(Paths.get("stubs/server/sample-data.json"), 8080);
        // the host plays the reception's ring (res/raw) as a 25 s sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName()
                + "/" + R.raw.emergencyring_25s), new ShadowMediaPlayer.MediaInfo(25000, 0));
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private JsonObject account() {
        // Returns the store's live account object, so changes the app makes through the server
        // show up on the next read.
        return server.store.accountByUin(UIN);
    }

    /** Taps the row of the sheet in the quick sub-tab once it shows there in the state. */
    private static void tapSheet(HomePageActivity home, String uuid, int state) {
        // Opens the quick sub-tab, then waits until the list in fragment "consult0" holds the
        // sheet in the wanted state.
        home.findViewById(R.id.consult_quick_click_view).performClick();
        final int[] at = {-1};
        final ListView[] list = new ListView[1];
        assertTrue(Screens.await(() -> {
            View view = home.getSupportFragmentManager().findFragmentByTag("consult0").getView();
            list[0] = ((PullToRefreshSwipeMenuListView) view.findViewById(R.id.consult_quick_listview)).getListView();
            for (int i = 0; i < list[0].getAdapter().getCount(); i++) {
                Object item = list[0].getAdapter().getItem(i);
                // Rows that are not RecordQuickDbBean are skipped; the matching i is an adapter
                // position, the same kind of index performItemClick takes.
                if (item instanceof RecordQuickDbBean && uuid.equals(((RecordQuickDbBean) item).getSheetUuId())
                        && ((RecordQuickDbBean) item).getRecordState() == state) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        }));
        // at[0] can be -1 only when the await failed, and in that case the assertion above has
        // already thrown.
        list[0].performItemClick(null, at[0], 0);
    }

    private JsonObject message(String uuid, String content) {
        // Read under the store's lock, the same lock the tests hold while adding entries.
        synchronized (server.store) {
            for (JsonElement e : account().getAsJsonArray("quick_messages")) {
                JsonObject m = e.getAsJsonObject();
                // Returns the first message of the sheet with exactly this content, or null when
                // there is none.
                if (m.get("sheet_uuid").getAsString().equals(uuid) && m.get("msg_content").getAsString().equals(content)) {
                    return m;
                }
            }
        }
        return null;
    }

    private JsonObject record(String uuid) {
        synchronized (server.store) {
            // Returns the first record with this sheet id, or null; the callers dereference the
            // result, so a missing record fails the test with an exception.
            for (JsonElement e : account().getAsJsonArray("quick_records")) {
                if (e.getAsJsonObject().get("sheet_uuid").getAsString().equals(uuid)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    @Test
    public void aPatientIsReceivedAnsweredAndEvaluated() throws Exception {
        HomePageActivity home = Screens.login("13800138000", "123456");
        // The shadow ActivityManager reports a single running task with home on top, for code that
        // asks which activity is in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = home.getComponentName();
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The push is sent only once the app's push connection to the server is up; otherwise the
        // push could not reach it.
        assertTrue(Screens.await(() -> server.isPushConnected(UIN)));

        // the sample doctor is online for quick consultations (quick_service.is_emergency_open 1):
        // 李强 opens a quick sheet, and the stand-in tells the app (407)
        synchronized (server.store) {
            account().getAsJsonArray("quick_queue").add(JsonParser.parseString("{\"sheet_uuid\":\"q-1004\",\"client_id\":20002,"
                    + "\"patient_id\":30002,\"count_down_duration\":25,\"disease_desp\":\"咳嗽一周\",\"location\":\"北京\"}"));
        }
        // The queue entry is added before the push, so the app finds it when it reacts; the test
        // requires push to report true.
        assertTrue(server.push(UIN, 407, new JsonObject()));
        final Dialog[] shown = new Dialog[1];
        // Polls the latest dialog until it is a ReceptionDialog that is showing; the one-element
        // array lets the lambda hand the dialog out.
        assertTrue(Screens.await(() -> (shown[0] = ShadowDialog.getLatestDialog()) instanceof ReceptionDialog && shown[0].isShowing()));
        ReceptionDialog dialog = (ReceptionDialog) shown[0];
        assertEquals("李强", ((TextView) dialog.findViewById(R.id.dialog_message_title)).getText().toString());
        Screens.shot(home, "quick-reception");
        dialog.findViewById(R.id.dialog_message_btn).performClick();
        assertTrue(Screens.await(() -> !dialog.isShowing()));
        // Accepting takes the sheet out of the queue on the server and creates its record in state
        // 0.
        assertEquals(0, account().getAsJsonArray("quick_queue").size());
        assertEquals(0, record("q-1004").get("record_state").getAsInt());

        tapSheet(home, "q-1004", 0);
        ChatQuickActivity chat = Screens.next(home, ChatQuickActivity.class);
        ((EditText) chat.findViewById(R.id.chat_edit_text)).setText("咳嗽有痰吗？");
        chat.findViewById(R.id.chat_page_send_btn).performClick();
        // The server must store the text first, and then its bubble must read 1, which means
        // neither progress nor the fail mark is visible.
        assertTrue(Screens.await(() -> message("q-1004", "咳嗽有痰吗？") != null));
        ListView messages = chat.findViewById(R.id.chat_quick_page_listview);
        assertTrue(Screens.await(() -> state(messages, "咳嗽有痰吗？") == 1));
        Screens.shot(chat, "quick-chat");

        // 李强 answers (the stand-in keeps his message and tells the app with 408)
        String later = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 1000));
        // The reply's create_time is one second ahead of now and its msg_id is one past the
        // doctor's message, so it sorts after that message.
        synchronized (server.store) {
            account().getAsJsonArray("quick_messages").add(JsonParser.parseString("{\"msg_id\":"
                    + (message("q-1004", "咳嗽有痰吗？").get("msg_id").getAsLong() + 1) + ",\"sheet_uuid\":\"q-1004\",\"msg_direct\":2,"
                    + "\"msg_type\":1,\"msg_content\":\"有一点白痰\",\"create_time\":\"" + later + "\",\"content_type\":0}"));
        }
        // The push carries an empty body; the app has to fetch the new message itself.
        assertTrue(server.push(UIN, 408, new JsonObject()));
        assertTrue(Screens.await(() -> Screens.texts(messages).contains("有一点白痰")));
        Screens.shot(chat, "quick-chat-reply");

        // the sheet's time (duration_per_order, 600 s) runs out in the chat; leaving it asks to evaluate him
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        // After 600 s of looper time the chat's progress view is hidden.
        assertEquals(View.GONE, chat.findViewById(R.id.progress).getVisibility());
        // Leaving the chat after its time has run out opens the evaluation for the patient.
        chat.onBackPressed();
        EvaluationUserActivity evaluation = Screens.next(chat, EvaluationUserActivity.class);
        assertEquals("李强", ((TextView) evaluation.findViewById(R.id.evaluation_user_name)).getText().toString());
        ((RatingBar) evaluation.findViewById(R.id.evaluation_user_ratingbar)).setRating(4);
        Screens.shot(evaluation, "quick-evaluation");
        evaluation.findViewById(R.id.evaluation_user_submit_btn).performClick();
        // Submitting finishes the evaluation screen at once, while the server update is awaited on
        // the next line.
        assertTrue(evaluation.isFinishing());
        assertTrue(Screens.await(() -> record("q-1004").get("is_evaluated").getAsInt() == 1));
        // The star count is stored and compared as the string "4".
        assertEquals("4", record("q-1004").get("evaluate_star").getAsString());

        // the evaluated sheet waits in the open sheets for its case record (168, from its chat's
        // menu); with it, it leaves them for the history (studio, 咨询记录)
        shadowOf(Looper.getMainLooper()).idle();
        // The chat is still open under the finished evaluation, and a second back closes it.
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
        // Home gets a pause and resume as on a real return, and afterwards the sheet is listed in
        // state 1.
        backTo(home);
        tapSheet(home, "q-1004", 1);
        ChatQuickActivity ended = Screens.next(home, ChatQuickActivity.class);
        String text = "急性支气管炎，对症止咳，三天后复诊。";
        // The sheet is opened again from home, and its case record is reached through the menu of
        // this new chat.
        CaseDescQuickActivity caseDesc = openCaseRecord(ended);
        ((EditText) caseDesc.findViewById(R.id.mr_edit_text)).setText(text);
        caseDesc.findViewById(R.id.titlebar_right_layout).performClick();
        assertTrue(Screens.await(caseDesc::isFinishing));
        assertEquals(text, record("q-1004").get("case_desc").getAsString());
        // The finished case-record screen's result is not delivered automatically, so it is handed
        // to the chat, which then shows the text in its list.
        shadowOf(ended).receiveResult(caseDesc.getIntent(), shadowOf(caseDesc).getResultCode(), shadowOf(caseDesc).getResultIntent());
        assertTrue(Screens.await(() -> Screens.texts(ended.findViewById(R.id.chat_quick_page_listview)).contains(text)));
        home.findViewById(R.id.tab_studio).performClick();
        // The history entry exists only once the studio tab's view has been built, hence the wait.
        assertTrue(Screens.await(() -> home.findViewById(R.id.tv_history) != null));
        home.findViewById(R.id.tv_history).performClick();
        ConsultHistoryActivity history = Screens.next(home, ConsultHistoryActivity.class);
        assertTrue(Screens.await(() -> Screens.texts(history.getWindow().getDecorView()).contains("李强")));
        Screens.shot(history, "quick-history");
    }

    @Test
    public void anUnpaidSheetTappedTwiceTakesItsUnreadOffTheCountOnce() throws Exception {
        // 李强's sheet is not paid yet and holds his two messages, unread
        synchronized (server.store) {
            // An unpaid sheet (is_paid 0, record_state 0) and, in the loop, two patient messages
            // with msg_id 1010 and 1011, all added before login so the first sync sees them.
            account().getAsJsonArray("quick_records").add(JsonParser.parseString("{\"sheet_uuid\":\"q-1005\",\"client_id\":20002,"
                    + "\"patient_id\":30002,\"record_state\":0,\"create_time\":\"2024-05-21 10:00:00\",\"is_paid\":0,\"is_evaluated\":0,"
                    + "\"current_order_duration\":0,\"disease_desp\":\"咳嗽一周\",\"case_desc\":\"\",\"location\":\"北京\"}"));
            for (int i = 0; i < 2; i++) {
                account().getAsJsonArray("quick_messages").add(JsonParser.parseString("{\"msg_id\":" + (1010 + i) + ",\"sheet_uuid\":\"q-1005\","
                        + "\"msg_direct\":2,\"msg_type\":1,\"msg_content\":\"医生在吗？\",\"create_time\":\"2024-05-21 10:0" + i + ":00\",\"content_type\":0}"));
            }
        }
        // the database helper and the sync's de-duplicator are process-wide singletons: this test's
        // app process starts without them, having seen no message yet
        Screens.freshProcess(PribelioDatabaseHelper.class, ChatMsgDeduper.class);
        HomePageActivity home = Screens.login("13800138000", "123456");
        // the sync counts the quick sheets' unread messages: 王芳 1, 张伟 3, 陈静 2 and his 2
        assertTrue(Screens.await(() -> UnreadCountHelper.getUnreadCount(1) == 8));
        // each tap only says the sheet is not paid; his 2 come off the count once
        for (int i = 0; i < 2; i++) {
            // Each round taps the sheet and then presses 确定 in the dialog the tap opens.
            tapSheet(home, "q-1005", 0);
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        }
        // 8 − 2 = 6: the first tap takes the sheet's two unread off, and the second takes nothing
        // more.
        assertEquals(6, UnreadCountHelper.getUnreadCount(1));
    }

    @Test
    public void aPatientsRecordsKeepTheFirstPageWhenTheNextLoads() throws Exception {
        HomePageActivity home = Screens.login("13800138000", "123456");
        // 王芳's two evaluated sheets with twenty of 张伟's between them, so hers are on two pages of 20
        // (created before the cutoff, they are listed without a case record)
        long time = 1400000000000L;
        // Creation times are a base number plus an offset, as strings: this sheet gets base+21,
        // the loop base+20 down to base+1, and the last sheet base. Newest first, this sheet is
        // 1st and the last one is 22nd, past a first page of 20.
        QuickChatDao.insertQuickRecord(home, "q-2000", 1, 0, "13800138000", 20001, String.valueOf(time + 21), "", "王芳", "", "上海", "", 0, 1, 1, 0, 0);
        for (int i = 1; i <= 20; i++) {
            // The ids run from q-2011 to q-2030.
            QuickChatDao.insertQuickRecord(home, "q-20" + (10 + i), 1, 0, "13800138000", 20003, String.valueOf(time + 21 - i), "", "张伟", "", "北京", "", 0, 1, 1, 0, 0);
        }
        QuickChatDao.insertQuickRecord(home, "q-2099", 1, 0, "13800138000", 20001, String.valueOf(time), "", "王芳", "", "广州", "", 0, 1, 1, 0, 0);
        // her chat's menu (咨询记录) opens her records; the next page adds her older sheet to the first
        tapSheet(home, "q-1001", 0);
        ChatQuickActivity chat = Screens.next(home, ChatQuickActivity.class);
        // The title bar's right button opens the chat's popup menu.
        chat.findViewById(R.id.titlebar_right_layout).performClick();
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "咨询记录");
        ConsultHistoryActivity history = Screens.next(chat, ConsultHistoryActivity.class);
        // Screens.row waits for the older sheet's row, which only the next page brings; the first
        // page's row must still be listed afterwards.
        Screens.row(history, "广州");
        assertTrue(Screens.texts(history.getWindow().getDecorView()).contains("上海"));
    }

    @Test
    public void anEmptyTextARecordingUnderASecondOrACaseRecordPast500CharactersIsNotSent() throws Exception {
        HomePageActivity home = Screens.login("13800138000", "123456");
        tapSheet(home, "q-1001", 0);
        ChatQuickActivity chat = Screens.next(home, ChatQuickActivity.class);
        ListView messages = chat.findViewById(R.id.chat_quick_page_listview);
        // The row count before any attempt; the last check of this part compares against it.
        int rows = messages.getAdapter().getCount();
        ((EditText) chat.findViewById(R.id.chat_edit_text)).setText("  ");
        // Text made only of spaces is refused with a toast and never sent.
        chat.findViewById(R.id.chat_page_send_btn).performClick();
        assertEquals("不能发送空白消息", ShadowToast.getTextOfLatestToast());
        // a press on 按住说话 of 0.4 s (the microphone allowed) says so and uploads nothing
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Switches the input to voice, which brings up btn_talking.
        chat.findViewById(R.id.chat_switch_btn).performClick();
        long now = SystemClock.uptimeMillis();
        // Down and up share downTime now. The looper is advanced 400 ms between them and the up is
        // stamped now+400, which is below the one-second minimum the toast names.
        chat.findViewById(R.id.btn_talking).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        chat.findViewById(R.id.btn_talking).dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("录音时间小于1秒", ShadowToast.getTextOfLatestToast());
        long end = System.currentTimeMillis() + 1000;
        // Screens.await returns once the account has "uploads" or one second has passed, so the
        // assertion fails only if an upload arrived within that second.
        assertFalse(Screens.await(() -> account().has("uploads") || System.currentTimeMillis() > end) && account().has("uploads"));
        assertEquals(rows, messages.getAdapter().getCount());
        // The quick test's first sheet is left before the ended one is opened.
        chat.onBackPressed();

        // the ended sheet of 张伟: an empty case record can't be submitted, a longer one is cut at 500
        tapSheet(home, "q-1002", 1);
        CaseDescQuickActivity caseDesc = openCaseRecord(Screens.next(home, ChatQuickActivity.class));
        // Submit stays disabled while the case record is empty.
        View submit = caseDesc.findViewById(R.id.titlebar_right_layout);
        assertFalse(submit.isEnabled());
        EditText edit = caseDesc.findViewById(R.id.mr_edit_text);
        // 600 characters are cut to 500 with a toast, and submit is then enabled.
        edit.setText(String.join("", Collections.nCopies(600, "咳")));
        assertEquals("提交内容不能超过500字", ShadowToast.getTextOfLatestToast());
        assertEquals(500, edit.length());
        assertTrue(submit.isEnabled());
        Screens.shot(caseDesc, "quick-case-record");
        submit.performClick();
        assertTrue(Screens.await(caseDesc::isFinishing));
        // The stored case_desc must equal the cut text left in the field, that is 500 characters.
        assertEquals(edit.getText().toString(), record("q-1002").get("case_desc").getAsString());
    }

    @Test
    public void aSendTheServerRefusesShowsTheResendState() throws Exception {
        HomePageActivity home = Screens.login("13800138000", "123456");
        tapSheet(home, "q-1001", 0);
        ChatQuickActivity chat = Screens.next(home, ChatQuickActivity.class);
        // the doctor reports (blocks) 王芳 from the chat's menu (82); the stand-in takes no more texts of her sheet
        chat.findViewById(R.id.titlebar_right_layout).performClick();
        // First the popup item, then the confirming button of the dialog it opens, which carries
        // the same text.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "举报");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报");
        assertTrue(Screens.await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) chat.findViewById(R.id.chat_edit_text)).setText("现在还发烧吗？");
        chat.findViewById(R.id.chat_page_send_btn).performClick();
        ListView messages = chat.findViewById(R.id.chat_quick_page_listview);
        // State 2 means the bubble's fail mark shows and its progress does not.
        assertTrue(Screens.await(() -> state(messages, "现在还发烧吗？") == 2));
        assertEquals("用户已被拉黑", ShadowToast.getTextOfLatestToast());
        // The refused text was not stored on the server.
        assertNull(message("q-1001", "现在还发烧吗？"));
        Screens.shot(chat, "quick-chat-resend");
        // the menu's 咨询记录 opens the records
        chat.findViewById(R.id.titlebar_right_layout).performClick();
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "咨询记录");
        // Only checks that the records screen still opens from this chat.
        Screens.next(chat, ConsultHistoryActivity.class);
    }

    /** Back on home when the screen over it closes: it paused when that one opened and resumes now. */
    private static void backTo(HomePageActivity home) {
        // The pause and resume run home's lifecycle callbacks in the order a real return would.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
    }

    /** Opens the case record from the chat's menu (填写病历). */
    private static CaseDescQuickActivity openCaseRecord(ChatQuickActivity chat) {
        chat.findViewById(R.id.titlebar_right_layout).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The item is looked up by text anywhere inside the popup's content view.
        click(menu, "填写病历");
        return Screens.next(chat, CaseDescQuickActivity.class);
    }

    /**
     * Searches depth-first for a TextView with exactly this text and returns the result of
     * performClick. That result is true only when a click listener ran, so a matching view with no
     * listener lets the search move on to later siblings.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The send state (0 sending, 1 sent, 2 failed) the bubble of the text shows, or -1. */
    private static int state(ListView list, String text) {
        // Only rows attached to the list (getChildAt) are checked, so a bubble scrolled off screen
        // reads -1.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView body = row.findViewById(R.id.msg_text_tv);
            if (body != null && text.equals(body.getText().toString())) {
                // Progress takes priority over the fail mark: a visible progress view gives 0
                // whatever msg_sendFail_tv shows.
                if (row.findViewById(R.id.msg_progress).getVisibility() == View.VISIBLE) {
                    return 0;
                }
                return row.findViewById(R.id.msg_sendFail_tv).getVisibility() == View.VISIBLE ? 2 : 1;
            }
        }
        return -1;
    }
}
