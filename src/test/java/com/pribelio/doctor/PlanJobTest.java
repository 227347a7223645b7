/*
 * One test follows a follow-up plan end to end: a plan is created from a free chat, a follow-up is
 * started now with a question, messages are exchanged, and the patient's reply raises the badge on
 * the home screen. A BackendStub with the sample data runs on port 8080 for each test. row() finds
 * a patient in a consult sub-list by the friend name on its record bean, and sent() checks a
 * chat's message beans for a sent text. Native graphics mode lets views be drawn for the
 * Screens.shot captures along the way.
 */
package com.pribelio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonArray;
import com.pribelio.doctor.activity.DoctorPlanListActivity;
import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.activity.StartDoctorPlanActivity;
import com.pribelio.doctor.activity.im.ChatFreeActivity;
import com.pribelio.doctor.activity.im.ChatPlanActivity;
import com.pribelio.doctor.db.bean.ChatPlanHistoryDbBean;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.db.bean.RecordPlanDbBean;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStub;
import stubserver.PlanChat;

/** The follow-up plan (随访): plans from a free chat, a follow-up started now, the patient's reply. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanJobTest {
    /**
     * The logged-in account's id, used to read its data in the server's store.
     */
    private static final int UIN = 10001;
    /**
     * The client id of the patient whose chat is used; the new plan must carry it.
     */
    private static final long CHEN_JING = 20004;
    private BackendStub server;

    @Before
    public void startServer() throws Exception {
        // Started before each test, so the login inside the test can reach it.
        server = new BackendStub(Paths.get("stubs/server/sample-data.json"), 8080);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Taps the consult sub-tab and waits until its list has a row of that patient; returns its position. */
    private static int row(HomePageActivity home, int tab, String tag, String name) {
        home.findViewById(tab).performClick();
        // A one-element array so the lambda can report the position it found.
        int[] row = {-1};
        assertTrue(Screens.await(() -> {
            ListView list = list(home, tag);
            for (int i = 0; list != null && i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                // The free list holds RecordDbBean and the plan list holds RecordPlanDbBean, so
                // both are matched by friend name; the last match wins.
                if (item instanceof RecordDbBean && name.equals(((RecordDbBean) item).getFriendName())
                        || item instanceof RecordPlanDbBean && name.equals(((RecordPlanDbBean) item).getFriendName())) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        }));
        return row[0];
    }

    private static ListView list(HomePageActivity home, String tag) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tag);
        // Null until the fragment is added and has a view; the caller's await then simply polls
        // again.
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(android.R.id.list);
    }

    /** True once the chat lists the doctor's message with that text as sent. */
    private static boolean sent(ListView messages, String text) {
        for (int i = 0; i < messages.getCount(); i++) {
            // Assumes every item in the chat list is a ChatPlanHistoryDbBean.
            ChatPlanHistoryDbBean message = (ChatPlanHistoryDbBean) messages.getItemAtPosition(i);
            // A match needs isSendOk equal to 1, so a message still being sent or one that failed
            // does not count.
            if (message.getMsgContent().contains(text) && message.getIsSendOk() == 1) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPlanFromAFreeChatAFollowUpWithAQuestionAndThePatientsReply() throws Exception {
        HomePageActivity home = Screens.login("13800138000", "123456");
        // consult1 is the fragment tag of the free-consult sub-list.
        int chenJing = row(home, R.id.consult_free_click_view, "consult1", "陈静");
        list(home, "consult1").performItemClick(null, chenJing, 0);
        ChatFreeActivity chat = Screens.next(home, ChatFreeActivity.class);

        // 计划随访 in the chat's "+" panel: the patient's plans, a new one on a picked date
        chat.findViewById(R.id.chat_page_btn_add).performClick();
        // The plan button shows only after the panel opens, so the wait also checks isShown.
        assertTrue(Screens.await(() -> chat.findViewById(R.id.chat_media_plan_btn) != null && chat.findViewById(R.id.chat_media_plan_btn).isShown()));
        chat.findViewById(R.id.chat_media_plan_btn).performClick();
        // the list is re-created (as on a rotation) before the plan is added: still the patient's
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps polling until
        // one is there and stores it.
        assertTrue(Screens.await(() -> (started[0] = shadowOf(chat).getNextStartedActivity()) != null));
        // Built by hand from the chat's intent; recreate() destroys and rebuilds the screen, so
        // the patient has to survive that, which the stored client_id checks below.
        DoctorPlanListActivity plans = Robolectric.buildActivity(DoctorPlanListActivity.class, started[0]).setup().recreate().get();
        plans.findViewById(R.id.add_plan_btn).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2030, 0, 15);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setHour(9);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setMinute(30);
        // The blue button confirms the date and time picked above.
        picker.findViewById(R.id.dialog_blue_btn).performClick();
        assertTrue(Screens.toast("添加成功"));
        ListView planList = plans.findViewById(R.id.listview);
        // DatePicker months count from 0, so updateDate(2030, 0, 15) with 9 and 30 is shown as
        // 2030-01-15 09:30.
        assertTrue(Screens.await(() -> planList.getChildCount() == 1
                && "2030-01-15 09:30".equals(((TextView) planList.getChildAt(0).findViewById(R.id.plan_time_text)).getText().toString())));
        assertEquals("图文咨询", ((TextView) planList.getChildAt(0).findViewById(R.id.plan_type_text)).getText().toString());
        synchronized (server.store) {
            JsonArray stored = server.store.accountByUin(UIN).getAsJsonArray("plans");
            // The newest stored plan belongs to the chat's patient, so the recreated screen kept
            // that patient.
            assertEquals(CHEN_JING, stored.get(stored.size() - 1).getAsJsonObject().get("client_id").getAsLong());
        }
        Screens.shot(plans, "plan-list");

        // 立即随访 of that plan: an empty question or one past 200 characters is refused
        planList.getChildAt(0).findViewById(R.id.plan_btn).performClick();
        StartDoctorPlanActivity start = Screens.next(plans, StartDoctorPlanActivity.class);
        View send = start.findViewById(R.id.titlebar_right_layout);
        // With no question the send is refused with a toast.
        send.performClick();
        assertTrue(Screens.toast("请输入需要随访的问题"));
        EditText question = start.findViewById(R.id.edittext);
        // A char array of 201 zeros, each replaced, gives 201 copies of one character; the field
        // keeps 200 of them and shows a toast.
        question.setText(new String(new char[201]).replace('\0', '问'));
        assertTrue(Screens.toast("发送内容不能超过200字"));
        assertEquals(200, question.length());
        // a full question replaced as a whole by one character is taken, without the toast
        int toasts = ShadowToast.shownToastCount();
        // Replaces all 200 characters with one in a single edit, the case the comment above
        // describes.
        question.getText().replace(0, question.length(), "问");
        assertEquals("问", question.getText().toString());
        assertEquals(toasts, ShadowToast.shownToastCount());
        question.setText("最近血压控制得怎么样？");
        send.performClick();
        // Sending asks for confirmation; its positive button sends the question.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positivebutton).performClick();
        assertTrue(Screens.toast("发送成功"));
        // After a successful send the follow-up's chat opens from the start screen.
        ChatPlanActivity planChat = Screens.next(start, ChatPlanActivity.class);

        // the follow-up's chat shows the question; the doctor's message is sent (177)
        ListView messages = planChat.findViewById(R.id.chat_page_listview);
        assertTrue(Screens.await(() -> sent(messages, "最近血压控制得怎么样？")));
        ((EditText) planChat.findViewById(R.id.chat_edit_text)).setText("记得按时服药");
        planChat.findViewById(R.id.chat_page_send_btn).performClick();
        // The second message has to reach the sent state too.
        assertTrue(Screens.await(() -> sent(messages, "记得按时服药")));
        Screens.shot(planChat, "plan-chat");

        // the follow-up shows in sub-tab 3; the patient's reply (452) gives its badge
        row(home, R.id.consult_plan_click_view, "consult3", "陈静");
        // Returns true when the server has taken and delivered the reply.
        assertTrue(PlanChat.answer(server, UIN, CHEN_JING, "控制得不错"));
        TextView badge = home.findViewById(R.id.plan_red_point_text);
        // The badge has to be visible and count exactly one unread reply.
        assertTrue(Screens.await(() -> badge.isShown() && "1".equals(badge.getText().toString())));
        Screens.shot(home, "plan-badge");
    }
}
