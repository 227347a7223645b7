/*
 * Robolectric tests that drive the doctor app's consultation records, evaluations and appeals
 * against a BackendStub. A stub is built from the sample JSON before each test and stopped after
 * it. Each test logs in through Screens, moves from the home screen's studio tab into a list, and
 * taps rows by the text they show. It then checks both the screens and the stub's stored account
 * JSON, always read while holding server.store's lock. The local row and tap helpers must run in
 * that order, because tap reads the row index that row leaves in the list's tag.
 */
package com.pribelio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pribelio.doctor.activity.ComplainActivity;
import com.pribelio.doctor.activity.ComplainRecordActivity;
import com.pribelio.doctor.activity.ConsultHistoryActivity;
import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.activity.MyEvaluationActivity;
import com.pribelio.doctor.activity.im.ChatQuickActivity;
import com.pribelio.doctor.activity.im.ChatTelActivity;
import com.pribelio.doctor.db.QuickChatDao;
import com.pribelio.doctor.view.ptr.PullToRefreshListView;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStub;

/** Consultation records, evaluations and appeals. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordsJobTest {
    /**
     * evaluation(), the status wait and the push calls all read the stub account under this
     * number.
     */
    private static final int UIN = 10001;
    private BackendStub server;

    @Before
    public void startServer() throws Exception {
        // Building the stub from the file before every test gives each test the file's data, so
        // the appeal submitted in one test does not show up in the other test's check for a
        // missing appeal_status.
        server = new BackendStub(Paths.get("stubs/server/sample-data.json"), 8080);
    }

    @After
    public void stopServer() throws Exception {
        // Stopping frees port 8080 so the next test's stub can bind it.
        server.stop();
    }

    /** The view of the list row (its adapter's) that shows text, once the list holds it. */
    private static View row(ListView list, String text) {
        // A one-element array lets the lambda hand the view out, because captured locals must be
        // effectively final.
        View[] found = new View[1];
        assertTrue(text, Screens.await(() -> {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // With a null convertView, the adapter inflates a fresh view for every position,
                // so rows off screen are searched too; the returned view is not attached to the
                // list.
                View view = adapter.getView(i, null, list);
                if (withText(view, text) != null) {
                    found[0] = view;
                    // The list's tag holds the matching position for tap(), replacing any other
                    // tag the list had.
                    list.setTag(i);
                    return true;
                }
            }
            return false;
        }));
        // If the wait times out, assertTrue fails with the text as its message, so this never
        // returns a null from a failed search.
        return found[0];
    }

    /** Taps the list row that shows text. */
    private static void tap(ListView list, String text) {
        View view = row(list, text);
        // The unboxing cast depends on row() having just set the tag; called before any row() it
        // would fail on a null tag.
        int position = (Integer) list.getTag();
        // This fires the list's item listener with the adapter's id for that position, as a real
        // tap would, without the row being laid out.
        list.performItemClick(view, position, list.getAdapter().getItemId(position));
    }

    private static ListView list(Activity activity, int id) {
        // The screens wrap their lists in PullToRefreshListView; the inner ListView carries the
        // adapter and the item listener.
        return ((PullToRefreshListView) activity.findViewById(id)).getListView();
    }

    /**
     * Depth-first search in child order for the first TextView whose text contains the given text
     * as a substring, or null.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private JsonObject evaluation(int assessId) {
        // Reads under the store's monitor and returns a deep copy, so later assertions see a
        // snapshot taken while the lock was held.
        synchronized (server.store) {
            for (com.google.gson.JsonElement e : server.store.accountByUin(UIN).getAsJsonArray("evaluations")) {
                if (e.getAsJsonObject().get("client_assess_id").getAsInt() == assessId) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
        }
        // Thrown with the id when no evaluation has that client_assess_id.
        throw new AssertionError(assessId);
    }

    /** Opens the quick chat's 申诉 once its evaluation (84) is shown. */
    private static ComplainActivity complain(ChatQuickActivity chat) {
        // The closed bottom layout becoming visible is the sign that the chat finished loading, so
        // only then is the 申诉 row looked for.
        assertTrue(Screens.await(() -> chat.findViewById(R.id.chat_bottom_close_layout).getVisibility() == View.VISIBLE));
        // row() finds the list item holding 申诉, and withText narrows it to the TextView inside it
        // that gets the click.
        withText(row(chat.findViewById(R.id.chat_quick_page_listview), "申诉"), "申诉").performClick();
        return Screens.next(chat, ComplainActivity.class);
    }

    @Test
    public void anAppealOfABadReviewIsListedInTheAppealRecordsAndTheRedPointClears() throws Exception {
        HomePageActivity home = Screens.login("13800138000", "123456");
        home.findViewById(R.id.tab_studio).performClick();
        // The red point can be missing until the studio tab has been built, so its null check is
        // part of the wait.
        assertTrue(Screens.await(() -> home.findViewById(R.id.iv_evaluation_red_point) != null
                && home.findViewById(R.id.iv_evaluation_red_point).getVisibility() == View.VISIBLE));
        home.findViewById(R.id.tv_evaluation).performClick();
        MyEvaluationActivity evaluations = Screens.next(home, MyEvaluationActivity.class);
        assertTrue(Screens.await(() -> evaluations.findViewById(R.id.my_evaluation_msg_red_point).getVisibility() == View.VISIBLE));
        tap(list(evaluations, R.id.my_evaluation_listview), "陈静");
        Screens.shot(evaluations, "records-evaluations");

        ComplainActivity complain = complain(Screens.next(evaluations, ChatQuickActivity.class));
        // Only the speed reason is chosen, which the store checks below expect as appeal_rec_speed
        // 1 and appeal_service_attitude 0.
        complain.findViewById(R.id.complain_evaluation_tv_speed_check).performClick();
        ((EditText) complain.findViewById(R.id.complain_evaluation_et)).setText("用户咨询时间在夜间，已在十分钟内回复");
        Screens.shot(complain, "records-complain");
        complain.findViewById(R.id.complain_submit_btn).performClick();
        // The screen finishing marks a completed submit, and only then is the stub's evaluation
        // read.
        assertTrue(Screens.await(complain::isFinishing));
        JsonObject appealed = evaluation(9001);
        assertEquals(0, appealed.get("appeal_status").getAsInt());
        assertEquals(1, appealed.get("appeal_rec_speed").getAsInt());
        assertEquals(0, appealed.get("appeal_service_attitude").getAsInt());

        evaluations.findViewById(R.id.titlebar_right_layout).performClick();
        ComplainRecordActivity records = Screens.next(evaluations, ComplainRecordActivity.class);
        ListView appeals = list(records, R.id.complain_record_listview);
        // Each appeal row is checked for its own status label.
        assertTrue(withText(row(appeals, "陈静"), "申诉中") != null);
        assertTrue(withText(row(appeals, "张伟"), "申诉被驳回") != null);
        Screens.shot(records, "records-appeals");
        // The evaluations screen is reopened only after the stub's status_values entry "0" reads
        // 0, so the red point check below sees the server's new state.
        assertTrue(Screens.await(() -> {
            synchronized (server.store) {
                return server.store.accountByUin(UIN).getAsJsonObject("status_values").get("0").getAsInt() == 0;
            }
        }));

        home.findViewById(R.id.tv_evaluation).performClick();
        MyEvaluationActivity again = Screens.next(home, MyEvaluationActivity.class);
        row(list(again, R.id.my_evaluation_listview), "陈静");
        assertEquals(View.GONE, again.findViewById(R.id.my_evaluation_msg_red_point).getVisibility());

        // the phone tab: 刘洋's call opens its chat (120), whose 申诉 shows his evaluation
        again.findViewById(R.id.record_tel_btn).performClick();
        long guard = System.currentTimeMillis() + 900; // ClickUtil's double-tap guard, in real time
        Screens.await(() -> System.currentTimeMillis() > guard);
        tap(list(again, R.id.my_evaluation_listview), "刘洋");
        ChatTelActivity tel = Screens.next(again, ChatTelActivity.class);
        // The title bar's listener is set later; a click before that would do nothing, hence the
        // wait.
        assertTrue(Screens.await(() -> tel.findViewById(R.id.titlebar_right_layout).hasOnClickListeners()));
        tel.findViewById(R.id.titlebar_right_layout).performClick();
        // The title bar opens a popup window, and Robolectric keeps the latest one, whose content
        // is searched for 申诉.
        withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "申诉").performClick();
        ComplainActivity phone = Screens.next(tel, ComplainActivity.class);
        assertTrue(withText(phone.getWindow().getDecorView(), "沟通不够耐心") != null);
    }

    @Test
    public void theRecordsShowByPermissionARowOpensItsChatAndAnAppealWithNoReasonIsRefused() throws Exception {
        HomePageActivity home = Screens.login("13800138000", "123456");
        // the patient's evaluation reaches the app with the quick list's next sync, on the server's notice
        assertTrue(Screens.await(() -> server.isPushConnected(UIN)));
        assertTrue(server.push(UIN, 407, new JsonObject()));
        // Counts the evaluated records in the app's local database, which the sync fills after the
        // notice.
        assertTrue(Screens.await(() -> QuickChatDao.queryEvaluatedRecords(home, "13800138000", null).size() == 1));
        home.findViewById(R.id.tab_studio).performClick();
        assertTrue(Screens.await(() -> home.findViewById(R.id.tv_history) != null));
        home.findViewById(R.id.tv_history).performClick();
        ConsultHistoryActivity history = Screens.next(home, ConsultHistoryActivity.class);
        // the doctor may take quick consultations: that tab is first and shown
        assertEquals(View.VISIBLE, history.findViewById(R.id.consult_quick_click_view).getVisibility());
        tap(list(history, R.id.quick_consult_history_listview), "陈静");
        Screens.shot(history, "records-history");

        ChatQuickActivity chat = Screens.next(history, ChatQuickActivity.class);
        assertTrue(withText(chat.getWindow().getDecorView(), "脖子酸痛一个月") != null);
        ComplainActivity complain = complain(chat);
        // A reason is chosen but the text is left empty, so the only thing missing is the written
        // reason.
        complain.findViewById(R.id.complain_evaluation_tv_level_check).performClick();
        complain.findViewById(R.id.complain_submit_btn).performClick();
        assertEquals("申诉原因不能为空", ShadowToast.getTextOfLatestToast());
        // Because the screen stays open and the stub's evaluation gets no appeal_status, the
        // refusal happened in the app before anything reached the server.
        assertFalse(complain.isFinishing());
        assertFalse(evaluation(9001).has("appeal_status"));
    }
}
