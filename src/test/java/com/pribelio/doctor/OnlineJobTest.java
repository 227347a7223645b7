/*
 * Exercises going online and offline for the quick and phone services, and editing the
 * phone-appointment schedule, against a backend stub whose store the tests read and change. doctor
 * writes a temp data file with no quick records and a chosen number of seconds online. It then
 * starts the stub from that file, resets two singletons and logs in. service returns a snapshot of
 * one service object for assertions. Tests change the store under its lock while the app runs, or
 * push a server event, then poll the quick tab's panels and OnlineStateManager.
 */
package com.pribelio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribelio.doctor.activity.AppointSettingActivity;
import com.pribelio.doctor.activity.ChangeAppointActivity;
import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.activity.OnlineSettingsActivity;
import com.pribelio.doctor.cache.OnlineStateManager;
import com.pribelio.doctor.db.PribelioDatabaseHelper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStub;

/** Going online and offline (极速上线 / 咨询设置) and the phone-appointment schedule (电话预约). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnlineJobTest {
    /**
     * Assigned by doctor, or by the schedule test itself before it logs in; stopped after each
     * test.
     */
    private BackendStub server;

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** The sample doctor, with no quick consultations yet and these seconds left online in both services. */
    private HomePageActivity doctor(long secondsOnline) throws Exception {
        Path sample = Paths.get("stubs/server/sample-data.json");
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(sample), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject account = data.getAsJsonArray("accounts").get(0).getAsJsonObject();
        account.add("quick_records", new JsonArray());
        // The same seconds go into quick_service.online_duration and tel_service.remain_duration:
        // 0 brings up the offline panel after login, 7200 the waiting panel.
        account.getAsJsonObject("quick_service").addProperty("online_duration", secondsOnline);
        account.getAsJsonObject("tel_service").addProperty("remain_duration", secondsOnline);
        Path file = Files.createTempFile("online", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        server = new BackendStub(file, 8080);
        // the database helper and the online state are process-wide singletons: this test's app
        // process starts without them
        Screens.freshProcess(PribelioDatabaseHelper.class, OnlineStateManager.class);
        HomePageActivity home = Screens.login("13800138000", "123456");
        // ClickUtil's 800 ms guard against double taps is static: a test's first tap comes later
        // than the previous test's last one, as a user's would
        Thread.sleep(800);
        return home;
    }

    /** The quick sub-tab's "您还没有上线" panel. */
    private static View offlinePanel(HomePageActivity home) {
        // The quick sub-tab is the fragment tagged consult0; its consult_none_layout is the
        // offline panel.
        return home.getSupportFragmentManager().findFragmentByTag("consult0").getView().findViewById(R.id.consult_none_layout);
    }

    private JsonObject service(String name) {
        // Returns a deep copy taken under the store's lock, so assertions read a snapshot that
        // later writes by the stub cannot change.
        synchronized (server.store) {
            return server.store.account("13800138000").getAsJsonObject(name).deepCopy();
        }
    }

    @Test
    public void goingOnlineStartsTheCountdownAndGoingOfflineBringsBackTheQuickPanel() throws Exception {
        HomePageActivity home = doctor(0);
        View panel = offlinePanel(home);
        assertTrue(Screens.await(() -> panel.getVisibility() == View.VISIBLE));

        home.findViewById(R.id.consult_setting_btn).performClick();
        OnlineSettingsActivity settings = Screens.next(home, OnlineSettingsActivity.class);
        ListView durations = settings.findViewById(R.id.listView);
        // Picks the third duration row; after going online the stub records a total_duration of
        // 3600 seconds, which the reopened settings show as 3600/60 = 60 minutes left.
        durations.performItemClick(durations.getChildAt(2), 2, 2);
        settings.findViewById(R.id.btn_online).performClick();
        assertTrue(Screens.await(() -> panel.getVisibility() == View.GONE));
        assertEquals(3600, service("quick_service").get("total_duration").getAsInt());
        // Going online sets the phone service's server_status to 1; going offline below sets it to
        // 2.
        assertEquals(1, service("tel_service").get("server_status").getAsInt());

        home.findViewById(R.id.consult_setting_btn).performClick();
        OnlineSettingsActivity again = Screens.next(home, OnlineSettingsActivity.class);
        TextView minutes = again.findViewById(R.id.text_progress);
        assertTrue(Screens.await(() -> "60".equals(minutes.getText().toString())));
        assertEquals("剩余在线时长", ((TextView) again.findViewById(R.id.text_desc)).getText().toString());
        Screens.shot(again, "online-settings");

        // a user's next tap on 下线 comes later than ClickUtil's 800 ms against double taps
        Thread.sleep(800);
        again.findViewById(R.id.btn_online).performClick();
        // 下线 asks for confirmation, and the dialog's left positive button confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positivebutton_left).performClick();
        assertTrue(Screens.await(() -> panel.getVisibility() == View.VISIBLE));
        // Going offline puts the quick online_duration back to 0, and the offline panel returns.
        assertEquals(0, service("quick_service").get("online_duration").getAsInt());
        assertEquals(2, service("tel_service").get("server_status").getAsInt());
    }

    @Test
    public void aDoctorOnlineOnTheServerWaitsForSheetsAfterLoginUntilAMissedReceptionTakesHimOffline() throws Exception {
        HomePageActivity home = doctor(7200);
        View panel = offlinePanel(home);
        View waiting = home.getSupportFragmentManager().findFragmentByTag("consult0").getView().findViewById(R.id.cunsult_quick_open_none_layout);
        // With time left online on the server, the tab shows the waiting panel right after login
        // instead of the offline one.
        assertTrue(Screens.await(() -> waiting.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(Screens.await(() -> OnlineStateManager.getInstance().isEmergencyOnline()));

        // a sheet's countdown runs out unanswered: the server takes the doctor off the quick service
        synchronized (server.store) {
            // A queued sheet whose count_down_duration is already 0.
            server.store.account("13800138000").getAsJsonArray("quick_queue").add(JsonParser.parseString(
                    "{\"sheet_uuid\":\"q-1005\",\"client_id\":20002,\"patient_id\":30002,\"count_down_duration\":0}"));
        }
        // push can only reach uin 10001 once the app has opened its push connection; until then
        // push returns false.
        assertTrue(Screens.await(() -> server.isPushConnected(10001)));
        // Event 407 with an empty body; the app answers by showing the offline panel, and
        // isTelOnline turns false too.
        assertTrue(server.push(10001, 407, new JsonObject()));
        assertTrue(Screens.await(() -> panel.getVisibility() == View.VISIBLE));
        assertFalse(OnlineStateManager.getInstance().isTelOnline());
    }

    @Test
    public void aToggledSlotIsSavedOnLeavingAndShowsWhenReopened() throws Exception {
        // Uses the sample data as it is, with neither doctor's temp copy nor the singleton reset.
        server = new BackendStub(Paths.get("stubs/server/sample-data.json"), 8080);
        HomePageActivity home = Screens.login("13800138000", "123456");
        home.findViewById(R.id.tab_studio).performClick();
        Screens.await(() -> home.findViewById(R.id.tv_phone_appoint) != null);
        home.findViewById(R.id.tv_phone_appoint).performClick();
        AppointSettingActivity schedule = Screens.next(home, AppointSettingActivity.class);
        // appointBean is set once the schedule has loaded.
        assertTrue(Screens.await(() -> schedule.appointBean != null));

        schedule.findViewById(R.id.titlebar_right_layout).performClick();
        ChangeAppointActivity change = Screens.next(schedule, ChangeAppointActivity.class);
        assertTrue(Screens.await(() -> change.timeList.size() > 0));
        RecyclerView days = change.findViewById(R.id.menu_list);
        // Opens the day at adapter position 3, then taps the slot at position 1 of that day; the
        // tap sets its status to 1, and after reopening the same slot reads status 1 at 08:00.
        days.findViewHolderForAdapterPosition(3).itemView.performClick();
        RecyclerView times = change.findViewById(R.id.time_list);
        Screens.await(() -> times.findViewHolderForAdapterPosition(1) != null);
        times.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, change.timeList.get(1).getStatus());
        Screens.shot(change, "appoint-change");

        // Back with a changed slot asks whether to save, and the positive button saves and closes;
        // isFinishing is what the poll waits for.
        change.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positivebutton).performClick();
        assertTrue(Screens.await(change::isFinishing));

        // The first schedule screen is finished before home opens a new one, which must load the
        // saved slot from the stub.
        schedule.finish();
        home.findViewById(R.id.tv_phone_appoint).performClick();
        AppointSettingActivity reopened = Screens.next(home, AppointSettingActivity.class);
        assertTrue(Screens.await(() -> reopened.appointBean != null));
        RecyclerView reopenedDays = reopened.findViewById(R.id.menu_list);
        reopenedDays.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(1, reopened.timeList.get(1).getStatus());
        assertEquals("08:00", reopened.timeList.get(1).getTime());
    }

    @Test
    public void aRefusedQuickServiceShowsTheServersMessageAndItsPanelStaysWhileThePhoneGoesOnline() throws Exception {
        HomePageActivity home = doctor(0);
        synchronized (server.store) {
            // the quick permission is withdrawn after the app has read the permissions at login
            server.store.account("13800138000").getAsJsonObject("doctor").addProperty("server_permission", 14);
        }
        home.findViewById(R.id.consult_setting_btn).performClick();
        OnlineSettingsActivity settings = Screens.next(home, OnlineSettingsActivity.class);
        settings.findViewById(R.id.btn_online).performClick();

        OnlineStateManager online = OnlineStateManager.getInstance();
        // The refusal appears as the server's message in a toast. isEmergencyOnline still turns
        // true while isTelOnline stays false, the quick online_duration stays 0 and the offline
        // panel stays visible.
        assertTrue(Screens.await(() -> ShadowToast.showedToast("您没有开通即时咨询服务") && online.isEmergencyOnline()));
        assertFalse(online.isTelOnline());
        assertEquals(0, service("quick_service").get("online_duration").getAsInt());
        assertEquals(View.VISIBLE, offlinePanel(home).getVisibility());
    }
}
