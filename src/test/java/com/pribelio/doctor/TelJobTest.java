/*
 * Exercises the phone-consultation screens against a BackendStub whose sample data the setup edits
 * first: the doctor's phone service is switched on, and one sample call is marked as ended. Tests
 * log in, open the phone sub-tab, find a patient's row, open that call's chat and use its
 * controls. They check both the screen and the call's fields in the stub's store, which the stub
 * changes when it handles each request. Helpers cover the recurring steps: looking up a call,
 * reading or opening a row, a real touch tap, matching notifications, confirming dialogs and
 * waiting out the double-tap guard. The h1000dp qualifier gives a tall screen, so more rows exist
 * as child views for row() to read.
 */
package com.pribelio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribelio.doctor.activity.CaseDescTelActivity;
import com.pribelio.doctor.activity.ComplainActivity;
import com.pribelio.doctor.activity.DoctorPlanListActivity;
import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.activity.ThirdPatientActivity;
import com.pribelio.doctor.activity.im.ChatTelActivity;
import com.pribelio.doctor.db.bean.RecordTelDbBean;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;

import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStub;

/** The phone consultation: a booking's notice and countdown, redial, confirm, cancel with refund, the case record. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1000dp")
public class TelJobTest {
    /**
     * The sample account's id, used to find its data in the store and its push channel.
     */
    private static final int UIN = 10001;
    private BackendStub server;

    @Before
    public void startServer() throws Exception {
        server = new BackendStub(Paths.get("stubs/server/sample-data.json"), 8080);
        // the doctor's phone service is on (the online status is set elsewhere), and 陈静's call has ended
        synchronized (server.store) {
            server.store.accountByUin(UIN).getAsJsonObject("tel_service").addProperty("server_status", 1);
            // call returns the live JsonObject in the store, so both properties land on the same
            // call.
            call(7001).addProperty("order_status", 15);
            call(7001).addProperty("phone_status", 6);
        }
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Linear search of the account's tel_records by call_id. A missing id throws AssertionError,
     * which fails the test and names the id.
     */
    private JsonObject call(long callId) {
        for (JsonElement e : server.store.accountByUin(UIN).getAsJsonArray("tel_records")) {
            if (e.getAsJsonObject().get("call_id").getAsLong() == callId) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no call " + callId);
    }

    private static ListView telList(HomePageActivity home) {
        Fragment tab = home.getSupportFragmentManager().findFragmentByTag("consult2");
        // Returns null until the tab's fragment and view exist, so pollers retry rather than fail.
        // The ListView sits inside the pull-to-refresh wrapper.
        return tab == null || tab.getView() == null ? null : ((PullToRefreshListView) tab.getView().findViewById(R.id.tel_consult_list)).getListView();
    }

    /** The text of the phone tab's row of this patient, once it holds each part. */
    private static String row(HomePageActivity home, String name, String... parts) {
        // A one-element array lets the lambda keep the text it found.
        final String[] found = {""};
        Screens.await(() -> {
            ListView list = telList(home);
            // Only rows laid out as child views are scanned, not adapter items that have no view.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                String text = Screens.texts(list.getChildAt(i));
                // The newline before the text and the newlines around the name make the match
                // cover a whole line. For example, text "Name\nStatus" matches Name but not Nam.
                if (("\n" + text).contains("\n" + name + "\n")) {
                    found[0] = text;
                }
            }
            // Every part must appear in the last matching row. On a timeout the last text found,
            // possibly empty, is returned, and the caller's own contains check fails.
            for (String part : parts) {
                if (!found[0].contains(part)) {
                    return false;
                }
            }
            return true;
        });
        return found[0];
    }

    /** Taps the phone tab's row of this patient: its chat. */
    private static ChatTelActivity open(HomePageActivity home, String name) {
        ListView list = telList(home);
        // Walks adapter items rather than child views, so a row can be clicked wherever it lies.
        // Every position with this caller nickname is clicked.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof RecordTelDbBean && name.equals(((RecordTelDbBean) item).getCallerNickName())) {
                list.performItemClick(null, i, 0);
            }
        }
        ChatTelActivity chat = Screens.next(home, ChatTelActivity.class);
        // Waits until the chat has not finished itself and its status text is shown.
        Screens.await(() -> !chat.isFinishing() && chat.findViewById(R.id.text_server_status).isShown());
        return chat;
    }

    /** A finger's tap: a disabled view ignores it. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same moment and point go through the view's own touch handling.
        // That handling does not click a disabled view, whereas performClick calls the listener
        // regardless.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        // The view posts its click on ACTION_UP, so the looper is idled to run it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean notified(NotificationManager manager, String title, String text) {
        for (StatusBarNotification n : manager.getActiveNotifications()) {
            // Both title and text must match exactly; String.valueOf turns a missing one into
            // "null".
            if (title.equals(String.valueOf(n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)))
                    && text.equals(String.valueOf(n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return true;
            }
        }
        return false;
    }

    /** Lets the app's double-tap guard (ClickUtil, 800 ms of real time) pass before the next tap. */
    private static void waitOutDoubleTapGuard() {
        // 900 ms gives 100 ms of margin over the 800 ms guard.
        long guard = System.currentTimeMillis() + 900;
        Screens.await(() -> System.currentTimeMillis() > guard);
    }

    private static void confirmDialog(String message) {
        // Requires a showing dialog whose message contains this text, so an older dialog that is
        // still the latest does not satisfy the wait. Then its positive button is clicked.
        assertTrue(Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString().contains(message)));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positivebutton).performClick();
    }

    @Test
    public void aCallAddedWithoutANoticeShowsAfterAPull() throws Exception {
        HomePageActivity home = Screens.login("13800138000", "123456");
        home.findViewById(R.id.consult_tel_click_view).performClick();
        // row's text contains the status only if the wait succeeded before its timeout.
        assertTrue(row(home, "李强", "服务中").contains("服务中"));
        synchronized (server.store) {
            // A new waiting call 7006 for client 20003, added with no push notice, so only a
            // refresh can bring it in.
            server.store.accountByUin(UIN).getAsJsonArray("tel_records").add(JsonParser.parseString("{\"call_id\":7006,\"client_id\":20003,"
                    + "\"patient_id\":30003,\"service_list\":\"waiting_service_list\",\"order_status\":2,\"phone_status\":0,\"handle_status\":0,"
                    + "\"caller_create_time\":\"2024-05-23 09:00:00\",\"call_des\":\"头晕两天\",\"call_money\":\"30\",\"last_msg\":\"\"}"));
        }
        // a pull by hand (the network is up) fetches the records again
        View frame = home.findViewById(R.id.tel_consult_list);
        // A synthetic drag on the list frame: down at y 100, a move every 50 px with event time
        // advancing 50 ms per step, and up at y 700 after 600 ms.
        long time = SystemClock.uptimeMillis();
        for (int y = 0; y <= 600; y += 50) {
            frame.dispatchTouchEvent(MotionEvent.obtain(time, time + y, y == 0 ? MotionEvent.ACTION_DOWN
                    : y == 600 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, 100 + y, 0));
        }
        assertTrue(row(home, "张伟", "待服务").contains("待服务"));
    }

    @Test
    public void aBookingNotifiesAndCountsDownThenACallIsRedialedConfirmedWithItsRecordAndAnotherCancelledWithARefund() throws Exception {
        HomePageActivity home = Screens.login("13800138000", "123456");
        assertTrue(Screens.await(() -> server.isPushConnected(UIN)));
        // the sync after login notifies each message (the app counts as in the background here) on
        // five cycling notification ids, the free records last: let it end before the booking's notice
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Screens.await(() -> notified(manager, "陈静", "向您发起了义诊咨询")));

        // 张伟 books a call due in 20 minutes: the notice (419) in the background gives a
        // notification, and the phone tab shows the booking 待服务 with its countdown
        long start = System.currentTimeMillis() / 1000 + 1200;
        synchronized (server.store) {
            server.store.accountByUin(UIN).getAsJsonArray("tel_records").add(JsonParser.parseString("{\"reservation_id\":8002,\"call_id\":0,"
                    + "\"client_id\":20003,\"patient_id\":30003,\"service_list\":\"reservation_list\",\"caller_create_time\":\"2024-05-23 08:00:00\","
                    + "\"call_des\":\"血压偏高想咨询用药\",\"start_time\":" + start + ",\"remain_duration\":1200,\"estimated_duration\":600}"));
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("msg_id", 8002);
        notice.addProperty("online_notice", "张伟预约了电话咨询");
        assertTrue(server.push(UIN, 419, notice));
        assertTrue(Screens.await(() -> notified(manager, home.getString(R.string.app_name), "张伟预约了电话咨询")));
        home.findViewById(R.id.consult_tel_click_view).performClick();
        String booking = row(home, "张伟", "待服务", "电话咨询即将开始，请做好准备", "分");
        // The countdown is a line of minutes 分 seconds 秒. It allows 19 or 20 minutes because time
        // passes before rendering; for example, 1200 s minus 5 s shows 19分55秒.
        assertTrue(booking, booking.matches("(?s).*\n(19|20)分\\d+秒\n.*"));
        Screens.shot(home, "tel-list");
        ChatTelActivity chat = open(home, "张伟");
        assertEquals("待服务", ((TextView) chat.findViewById(R.id.text_server_status)).getText().toString());
        assertTrue(((TextView) chat.findViewById(R.id.text_status)).getText().toString().matches("预约咨询将在(19|20)分\\d+秒后开始，请做好准备"));
        Screens.shot(chat, "tel-booking");
        // Finished so that the next open starts a new chat from the home list.
        chat.finish();

        // 李强's call has ended: redial after the confirm, 180 s of dialling, then the outcome (134)
        chat = open(home, "李强");
        chat.findViewById(R.id.round_normal_img).performClick();
        confirmDialog("您确定发起重拨？");
        // The stub sets redialing on the call once the redial request arrives.
        assertTrue(Screens.await(() -> call(7003).has("redialing")));
        // Advances the main looper's virtual clock by 181 s, one more than the 180 s of dialling,
        // so the timeout fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        confirmDialog("用户未接听，本次重拨已超时");
        // The timeout outcome cleared redialing in the store.
        assertFalse(call(7003).has("redialing"));

        // then the doctor confirms the service (158): done in the store, and the case record to fill
        chat.findViewById(R.id.layout_ensure).performClick();
        CaseDescTelActivity record = Screens.next(chat, CaseDescTelActivity.class);
        assertTrue(ShadowToast.showedToast("已确认服务完成"));
        // The confirm set handle_status to 1 on the call in the store.
        assertEquals(1, call(7003).get("handle_status").getAsInt());
        assertTrue(row(home, "李强", "服务完成").contains("服务完成"));

        // a record of blanks is not sent: the submit button ignores the tap; a written one is kept
        ((EditText) record.findViewById(R.id.mr_edit_text)).setText("   ");
        tap(record.findViewById(R.id.titlebar_right_layout));
        // A click would submit and close the screen; the screen staying open shows the blank text
        // was not sent.
        assertFalse(record.isFinishing());
        ((EditText) record.findViewById(R.id.mr_edit_text)).setText("发热待查，建议血常规");
        // The previous tap started the guard; without this wait the next tap would be dropped as a
        // double tap.
        waitOutDoubleTapGuard();
        tap(record.findViewById(R.id.titlebar_right_layout));
        assertTrue(Screens.await(record::isFinishing));
        // The submitted text is stored unchanged as case_desc.
        assertEquals("发热待查，建议血常规", call(7003).get("case_desc").getAsString());
        chat.finish();

        // 陈静's call is cancelled after the refund warning (159): refunded in the store and in the list
        chat = open(home, "陈静");
        // Lets the guard from the record screen's taps pass before cancelling.
        waitOutDoubleTapGuard();
        chat.findViewById(R.id.layout_cancel).performClick();
        confirmDialog("一旦确认，系统会将本次费用返还给用户");
        assertTrue(Screens.await(chat::isFinishing));
        assertTrue(ShadowToast.showedToast("已取消服务，费用将返还给用户"));
        // The cancel leaves handle_status 4 and refund_money "30" on the call.
        assertEquals(4, call(7001).get("handle_status").getAsInt());
        assertEquals("30", call(7001).get("refund_money").getAsString());
        String refunded = row(home, "陈静", "用户已退款");
        // The refunded row no longer asks the doctor to confirm completion.
        assertTrue(refunded.contains("用户已退款") && !refunded.contains("请确认是否完成"));
        Screens.shot(home, "tel-after");

        // 刘洋's finished call: the menu's 申诉 and the 随访 button start their screens
        chat = open(home, "刘洋");
        chat.findViewById(R.id.titlebar_right_layout).performClick();
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.layout_container)).getChildAt(0).performClick();
        // getNextStartedActivity removes the start it returns, so the next assertion sees the
        // following one.
        assertEquals(ComplainActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        chat.findViewById(R.id.chat_bottom_plan_btn).performClick();
        assertEquals(DoctorPlanListActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        chat.finish();

        // a partner hospital's caller, who has no patient here: the card opens their consultations (136),
        // whose row opens that call's chat
        chat = open(home, "合作医院患者");
        chat.findViewById(R.id.person_layout).performClick();
        ThirdPatientActivity third = Screens.next(chat, ThirdPatientActivity.class);
        RecyclerView advisories = third.findViewById(R.id.patient_list_third);
        // Exactly one consultation row for this caller, and its text contains the complaint.
        assertTrue(Screens.await(() -> advisories.getChildCount() == 1 && Screens.texts(advisories).contains("膝关节疼痛")));
        assertEquals("合作医院患者", ((TextView) third.findViewById(R.id.titlebar_tv)).getText().toString());
        advisories.getChildAt(0).performClick();
        ChatTelActivity opened = Screens.next(third, ChatTelActivity.class);
        // A non-empty status text shows that the chat loaded that call's data.
        assertTrue(Screens.await(() -> ((TextView) opened.findViewById(R.id.text_server_status)).getText().length() > 0));
    }
}
