/*
 * Runs the background-sync scenario against a BackendStub that is started fresh from the sample
 * data for each test. It logs in, checks that every consultation sub-tab fills from the server's
 * data, then edits the stub's store and pushes messages to the logged-in account. The pushes drive
 * a failed sync, notifications, a rules prompt and a kick-out. Helpers change the store only while
 * holding its lock, and they poll fragments or the notification manager until the expected text
 * appears. The steps depend on each other, because each relies on the store, app and service state
 * the previous step left behind.
 */
package com.pribelio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribelio.common.UserSession;
import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.activity.LoginActivity;
import com.pribelio.doctor.activity.NormalWebActivity;
import com.pribelio.doctor.activity.UpdateRulesDialogActivity;
import com.pribelio.doctor.activity.im.ChatFreeActivity;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.service.NewMsgNotifyReceiverService;

import java.nio.file.Paths;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStub;

/** The background sync service: the sync after login, push notices, notifications and kick-out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SyncJobTest {
    /**
     * The sample account's id; the store's account data and its push channel are both looked up by
     * it.
     */
    private static final int UIN = 10001;
    private BackendStub server;

    @Before
    public void startServer() throws Exception {
        // A new stub per test, loaded from the unchanged sample file on port 8080.
        server = new BackendStub(Paths.get("stubs/server/sample-data.json"), 8080);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Taps the consult sub-tab and waits until its list shows each name. */
    private static boolean shows(HomePageActivity home, int tab, String tag, String... names) {
        home.findViewById(tab).performClick();
        return Screens.await(() -> {
            Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tag);
            // A fragment that is not yet added, or has no view, counts as empty text, so the wait
            // continues instead of failing.
            String text = fragment == null || fragment.getView() == null ? "" : Screens.texts(fragment.getView());
            for (String name : names) {
                if (!text.contains(name)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** A new open free record of a patient, with the first message, in the store as the server gets them. */
    private void addFreeRecord(long sheetId, long msgId, int clientId) {
        // Locked on the store, like every other edit here, because the stub reads the same JSON
        // objects while serving requests.
        synchronized (server.store) {
            // patient_id is derived as client_id + 10000; for example, client 20003 gives patient
            // 30003.
            server.store.accountByUin(UIN).getAsJsonArray("free_records").add(JsonParser.parseString("{\"sheet_id\":" + sheetId
                    + ",\"client_id\":" + clientId + ",\"patient_id\":" + (clientId + 10000) + ",\"record_state\":0,\"create_time\":\"2024-05-23 08:00:00\","
                    + "\"record_last_rsp_time\":1716422400000,\"is_read\":0,\"msg_content\":\"胃疼两天\"}"));
        }
        // The first message carries the record's sheet_id, which ties it to that record.
        addFreeMessage(sheetId, msgId);
    }

    private JsonObject addFreeMessage(long sheetId, long msgId) {
        // Built as a JsonObject and kept, so the caller can edit it later in the store.
        JsonObject message = JsonParser.parseString("{\"msg_id\":" + msgId + ",\"sheet_id\":" + sheetId
                + ",\"msg_direct\":2,\"msg_type\":1,\"msg_content\":\"医生，胃疼怎么办？\",\"create_time\":\"2024-05-23 08:00:00\",\"content_type\":0}").getAsJsonObject();
        synchronized (server.store) {
            server.store.accountByUin(UIN).getAsJsonArray("free_messages").add(message);
        }
        // The same object that sits in the store is returned. Changing it, as the test does with
        // sheet_id, changes what the server sends.
        return message;
    }

    /** Waits for the notification titled with the patient's name. */
    private static Notification notification(NotificationManager manager, String name) {
        // A one-element array lets the lambda keep the match, since captured locals must be
        // effectively final.
        final Notification[] shown = new Notification[1];
        assertTrue(Screens.await(() -> {
            for (StatusBarNotification n : manager.getActiveNotifications()) {
                // String.valueOf turns a missing title into the text "null", which matches no
                // name, instead of throwing.
                if (name.equals(String.valueOf(n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                    shown[0] = n.getNotification();
                }
            }
            return shown[0] != null;
        }));
        return shown[0];
    }

    /**
     * One flow, since the service and the chat managers live for the whole process: the sync
     * after login, a sync answered with an error, a notice in the background, a kick-out.
     */
    @Test
    public void theSyncFillsTheTabsOutlivesAServerErrorNotifiesInTheBackgroundAndEndsOnAKickOut() throws Exception {
        // Screens.login returns the home screen of the logged-in sample account.
        HomePageActivity home = Screens.login("13800138000", "123456");
        assertTrue(shows(home, R.id.consult_plan_click_view, "consult3", "李强", "刘洋"));
        Screens.shot(home, "sync-plan");
        assertTrue(shows(home, R.id.consult_tel_click_view, "consult2", "陈静", "王芳"));
        Screens.shot(home, "sync-tel");
        // The quick tab must show more than names: a formatted time and a message preview from the
        // sample data.
        assertTrue(shows(home, R.id.consult_quick_click_view, "consult0", "王芳", "05月21日 09:12", "现在体温多少", "张伟"));
        Screens.shot(home, "sync-quick");
        assertTrue(shows(home, R.id.consult_free_click_view, "consult1", "李强", "陈静"));
        Screens.shot(home, "sync-free");
        // Pushes need the account's push connection, so nothing is pushed until the stub reports
        // it open.
        assertTrue(Screens.await(() -> server.isPushConnected(UIN)));

        // a new record, and a message of a record the server can't find: the free sync (39)
        // after the notice gets an error reply, and the new record stays away
        addFreeRecord(5004, 2006, 20003);
        // Sheet 5999 has no record in the store; this stray message is what makes the free sync
        // fail.
        JsonObject stray = addFreeMessage(5999, 2007);
        // Snapshot of the free tab's text, compared after the failed sync.
        String before = Screens.texts(home.getSupportFragmentManager().findFragmentByTag("consult1").getView());
        int served = server.served();
        assertTrue(server.push(UIN, 401, new JsonObject()));
        // Waits until the push has triggered at least one more request, then waits one more second
        // of real time so the error reply can reach the UI.
        assertTrue(Screens.await(() -> server.served() > served));
        long settled = System.currentTimeMillis() + 1000;
        Screens.await(() -> System.currentTimeMillis() > settled);
        // Unchanged text shows that the error reply neither cleared the list nor added the new
        // record.
        assertEquals(before, Screens.texts(home.getSupportFragmentManager().findFragmentByTag("consult1").getView()));

        // the service goes on: the next notice, in the background (the app has no task in front),
        // gives a notification of the patient whose tap opens that free chat over home
        synchronized (server.store) {
            // Moving the stray message onto the new record's sheet lets the next free sync
            // succeed.
            stray.addProperty("sheet_id", 5004);
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("friend_id", 20003);
        notice.addProperty("msg_id", 2006);
        notice.addProperty("online_notice", "张伟发起了图文咨询");
        // The notice names the new record's client and first message.
        assertTrue(server.push(UIN, 401, notice));
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Kept so that tapping it later can show it still opens the first patient's chat.
        Notification shown = notification(manager, "张伟");
        assertTrue(shows(home, R.id.consult_free_click_view, "consult1", "李强", "陈静", "张伟"));
        // a second patient's notice gives a second notification; the first still opens its own chat
        addFreeRecord(5005, 2008, 20005);
        // The same notice object is reused with the second record's ids; only the ids change.
        notice.addProperty("friend_id", 20005);
        notice.addProperty("msg_id", 2008);
        assertTrue(server.push(UIN, 401, notice));
        notification(manager, "刘洋");
        // Sending the content intent under Robolectric records the activity start on the
        // application, which is read back next.
        shown.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Resolved through the package manager, so the check holds even if the intent names no
        // component.
        assertEquals(HomePageActivity.class.getName(), home.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        // A home screen built from the tap's intent should forward to the free chat.
        ChatFreeActivity chat = Screens.next(Robolectric.buildActivity(HomePageActivity.class, tap).setup().get(), ChatFreeActivity.class);
        // The record must be the first patient's (sheet 5004), not the second's, so each
        // notification keeps its own extras.
        assertEquals(5004, ((RecordDbBean) chat.getIntent().getSerializableExtra("recordBean")).getSheetId());

        // with the app in front: changed subsidy rules (406) ask to read them, whose button opens their page
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A running task whose top activity is home makes the app count as in front.
        task.topActivity = home.getComponentName();
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        assertTrue(server.push(UIN, 406, new JsonObject()));
        final Intent[] next = new Intent[1];
        assertTrue(Screens.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        // Robolectric only records the start, so the rules screen is built by hand from the
        // captured intent.
        UpdateRulesDialogActivity rules = Robolectric.buildActivity(UpdateRulesDialogActivity.class, next[0]).setup().get();
        rules.findViewById(R.id.dialog_message_btn).performClick();
        // The rules page's URL is the stub's base URL plus /p/subsidy_rules.
        assertEquals(server.baseUrl() + "/p/subsidy_rules", Screens.next(rules, NormalWebActivity.class).getIntent().getStringExtra("url"));

        // a kick-out with the app in front: the reason as a toast, and the login screen
        JsonObject kickout = new JsonObject();
        kickout.addProperty("ret_msg", "您的账号已在其他设备登录");
        // The push carries the reason in ret_msg.
        assertTrue(server.push(UIN, 100, kickout));
        assertTrue(Screens.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        // The toast formats the server's reason into the app's kick-out string.
        assertEquals(home.getString(R.string.accout_kickout, "您的账号已在其他设备登录"), ShadowToast.getTextOfLatestToast());
        // The kick-out removes the session bytes from preferences and stops the notify service.
        assertFalse(UserSession.loadFromPreferences(home).hasSessionBytes());
        assertEquals(NewMsgNotifyReceiverService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }
}
