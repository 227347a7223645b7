/*
 * Runs one long free-consultation flow against the stub backend on port 8080. Each step is checked
 * both in the app's local database through RecordChatDao and in the stub's stored record and
 * messages. stored and storeHolds read the account keyed by UIN under the store lock, because the
 * stub serves requests on its own threads. The steps build on each other: the chat opened from the
 * list is the one given extra questions, sent an advice document and referred. The advice activity
 * hands back a new chat activity, and the referral runs from that one.
 */
package com.pribelio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.pribelio.doctor.activity.AdviceDocumentActivity;
import com.pribelio.doctor.activity.ConsultHistoryActivity;
import com.pribelio.doctor.activity.DonationCountActivity;
import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.activity.ReferralActivity;
import com.pribelio.doctor.activity.SelectDepartmentActivity;
import com.pribelio.doctor.activity.im.ChatFreeActivity;
import com.pribelio.doctor.bean.DepartmentCommon;
import com.pribelio.doctor.db.RecordChatDao;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.view.ptr.pribelio.PullToRefreshSwipeMenuListView;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStub;

/** The free (image-text / 义诊) consultation: open and reply, gift questions, the advice document, a referral. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeConsultJobTest {
    private static final int UIN = 10001;
    private BackendStub server;

    @Before
    public void startServer() throws Exception {
        server = new BackendStub(Paths.get("stubs/server/sample-data.json"), 8080);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** A field of the store's free record 5001 (李强's). */
    private JsonElement stored(String field) {
        synchronized (server.store) {
            // Returns null when record 5001 or the field is missing, so a caller's getAsInt then
            // throws inside await and fails the test.
            for (JsonElement e : server.store.accountByUin(UIN).getAsJsonArray("free_records")) {
                if (e.getAsJsonObject().get("sheet_id").getAsLong() == 5001) {
                    return e.getAsJsonObject().get(field);
                }
            }
        }
        return null;
    }

    private boolean storeHolds(String text) {
        synchronized (server.store) {
            // Matches a substring of the whole serialized message array, so the text may sit in
            // any field of any message.
            return server.store.accountByUin(UIN).get("free_messages").toString().contains(text);
        }
    }

    /** One flow, since the sync service and the chat managers live for the whole process. */
    @Test
    public void openReplyGiftQuestionsSendAnAdviceDocumentAndRefer() throws Exception {
        HomePageActivity home = Screens.login("13800138000", "123456");
        home.findViewById(R.id.consult_free_click_view).performClick();
        // A one-element array lets the polling lambda store the list it finds.
        final ListView[] list = new ListView[1];
        assertTrue(Screens.await(() -> {
            Fragment tab = home.getSupportFragmentManager().findFragmentByTag("consult1");
            // The fragment and its view may both be missing until the sub-tab has loaded, so the
            // list stays null until then.
            list[0] = tab == null || tab.getView() == null ? null
                    : ((PullToRefreshSwipeMenuListView) tab.getView().findViewById(R.id.consult_free_listview)).getListView();
            return list[0] != null && Screens.texts(list[0]).contains("李强");
        }));
        // Before the chat is opened, the local database holds two unread messages for record 5001.
        assertEquals(2, RecordChatDao.getUnReadCount(home, 20002, "13800138000", 5001));
        int row = 0;
        // Searches the rows for sheet 5001; if it is absent, the adapter throws once the rows run
        // out.
        while (((RecordDbBean) list[0].getAdapter().getItem(row)).getSheetId() != 5001) {
            row++;
        }

        // open it: the count clears, the sheet is read; reply with text
        list[0].performItemClick(null, row, 0);
        ChatFreeActivity chat = Screens.next(home, ChatFreeActivity.class);
        assertEquals(0, RecordChatDao.getUnReadCount(home, 20002, "13800138000", 5001));
        // The read flag is written by the server after the chat opens, so it is polled rather than
        // read once.
        assertTrue(Screens.await(() -> stored("is_read").getAsInt() == 1));
        ((EditText) chat.findViewById(R.id.chat_edit_text)).setText("多喝温水，观察体温");
        chat.findViewById(R.id.chat_page_send_btn).performClick();
        assertTrue(Screens.await(() -> storeHolds("多喝温水，观察体温")));

        // gift 2 extra questions from the + panel; once given, the gift is refused
        chat.findViewById(R.id.chat_page_btn_add).performClick();
        // The gift entry appears only after the + panel is inflated.
        Screens.await(() -> chat.findViewById(R.id.tv_donation_count) != null);
        chat.findViewById(R.id.tv_donation_count).performClick();
        // The intent is peeked before Screens.next takes it, so it can be handed back as a result
        // below.
        Intent giftIntent = shadowOf(chat).peekNextStartedActivityForResult().intent;
        DonationCountActivity gift = Screens.next(chat, DonationCountActivity.class);
        gift.findViewById(R.id.tv_count_2).performClick();
        gift.findViewById(R.id.btn_donation).performClick();
        // The gift screen finishes only after its request completes, and the stored count is read
        // after that.
        assertTrue(Screens.await(gift::isFinishing));
        assertEquals(2, stored("add_reply_count").getAsInt());
        // The result is delivered by hand so the chat sees the finished gift screen as returning
        // OK.
        shadowOf(chat).receiveResult(giftIntent, Activity.RESULT_OK, null);
        Screens.shot(chat, "free-chat");
        // The button is clicked again on each poll until the toast refusing a second gift appears.
        assertTrue(Screens.await(() -> {
            chat.findViewById(R.id.tv_donation_count).performClick();
            return "医生已经赠送过".equals(ShadowToast.getTextOfLatestToast());
        }));

        // the advice document of this record: both parts empty is refused; an analysis is sent
        AdviceDocumentActivity advice = Robolectric.buildActivity(AdviceDocumentActivity.class, AdviceDocumentActivity.createIntent(chat, "",
                20002, 5001, (RecordDbBean) chat.getIntent().getSerializableExtra("recordBean"))).setup().get();
        advice.findViewById(R.id.submit_advice).performClick();
        assertEquals("建议单为空,无法发送", ShadowToast.getTextOfLatestToast());
        ((EditText) advice.findViewById(R.id.advice_document_analyse_edit)).setText("考虑支气管炎");
        advice.findViewById(R.id.submit_advice).performClick();
        assertTrue(Screens.await(() -> "建议单发送成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("考虑支气管炎", stored("doctor_analysis").getAsString());
        // the chat it returns to gets the record with the draft cleared, not the sent document
        assertEquals("", ((RecordDbBean) shadowOf(advice).peekNextStartedActivity().getSerializableExtra("recordBean")).getFeedbackResourceDraft());

        // the title menu: the patient's 咨询记录, and a referral to a department
        ChatFreeActivity back = Screens.next(advice, ChatFreeActivity.class);
        back.findViewById(R.id.titlebar_right_layout).performClick();
        // The menu items are reached by position: child 2 opens the history and child 0 opens the
        // department choice.
        ViewGroup menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_container);
        menu.getChildAt(2).performClick();
        Screens.next(back, ConsultHistoryActivity.class);
        menu.getChildAt(0).performClick();
        SelectDepartmentActivity departments = Screens.next(back, SelectDepartmentActivity.class);
        GridView grid = departments.findViewById(R.id.select_department_gridview);
        assertTrue(Screens.await(() -> Screens.texts(grid).contains("呼吸内科")));
        Screens.shot(departments, "free-departments");
        int department = 0;
        // Walks the grid to the department's position by name; it throws if the name is not found.
        while (!"呼吸内科".equals(((DepartmentCommon) grid.getAdapter().getItem(department)).getDepartmentName())) {
            department++;
        }
        grid.performItemClick(null, department, 0);
        ReferralActivity referral = Screens.next(departments, ReferralActivity.class);
        assertTrue(Screens.await(() -> Screens.texts(referral.findViewById(R.id.listview_referral)).contains("周琳")));
        referral.findViewById(R.id.tv_dep_referral).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation names the chosen department in its message.
        assertEquals("确定把 “呼吸内科” 推荐给用户？", ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
        confirm.findViewById(R.id.dialog_positivebutton).performClick();
        assertTrue(Screens.await(() -> "转诊成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(Screens.await(() -> Screens.texts(back.findViewById(R.id.chat_page_listview)).contains("医生已为您转诊至“呼吸内科”")));
        // The closing text must match exactly, including its trailing newline.
        assertTrue(Screens.await(() -> Screens.texts(back.findViewById(R.id.chat_bottom_close_text)).equals("该问诊已转诊至呼吸内科，对话已结束\n")));
        // Once referred, the input bar is hidden, so no further reply can be typed.
        assertEquals(View.GONE, back.findViewById(R.id.chat_bottom_layout).getVisibility());
        Screens.shot(back, "free-chat-referred");
    }
}
