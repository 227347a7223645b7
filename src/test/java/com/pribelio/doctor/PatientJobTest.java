/*
 * Tests for following patients, remarks and tags, and for the doctor's QR image, run under
 * Robolectric against a BackendStub that serves the sample JSON on port 8080. Each test logs in
 * through Screens, opens screens by clicking their views, and waits with Screens.await for lists,
 * buttons and toasts to match what the server now holds. Patient lists are read by asking the
 * ListView adapter to build every row, so rows outside the visible area count too. Recycler lists
 * and dialogs are searched among their attached views for the text they show. Some tests edit
 * server.store directly, while holding its lock, to set up cases the screens cannot reach.
 */
package com.pribelio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribelio.doctor.activity.AddPatientTagActivity;
import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.activity.ModifyPatientNameActivity;
import com.pribelio.doctor.activity.PatientActivity;
import com.pribelio.doctor.activity.QrCodeActivity;
import com.pribelio.doctor.activity.TagGroupingActivity;
import com.pribelio.doctor.activity.TagManagerActivity;
import com.pribelio.doctor.activity.TagPatientActivity;
import com.pribelio.doctor.activity.im.ChatQuickActivity;
import com.pribelio.doctor.db.bean.RecordQuickDbBean;
import com.pribelio.doctor.utils.MessageCenter;
import com.pribelio.doctor.view.ptr.pribelio.PullToRefreshSwipeMenuListView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStub;

/** Patients, tags and remarks; fans, the QR code and scanned users. */
@RunWith(RobolectricTestRunner.class)
public class PatientJobTest {
    /**
     * Resolved against the working directory of the test run, not the classpath.
     */
    private static final Path SAMPLE = Paths.get("stubs/server/sample-data.json");
    /**
     * Starts null and is assigned by patients() or by the QR test, so every test must start a
     * server before stopServer runs.
     */
    private BackendStub server;

    @After
    public void stopServer() throws Exception {
        // Runs after every test and frees port 8080 for the next test's server.
        server.stop();
    }

    /** Starts the stand-in, logs in and opens the 患者 tab with its followed patients. */
    private HomePageActivity patients(Path data) throws Exception {
        // The port is fixed, so only one server can run at a time; stopServer has to release it
        // before the next test starts one.
        server = new BackendStub(data, 8080);
        HomePageActivity home = Screens.login("13800138000", "123456");
        home.findViewById(R.id.tab_patient).performClick();
        // Waiting for a known sample patient shows that the list has loaded from the server before
        // callers read rows.
        assertTrue(Screens.await(() -> rows(home).contains("王芳")));
        return home;
    }

    /** The rows of a patient list as its adapter draws them. */
    private static List<View> rowViews(Activity activity) {
        // When the activity has no such list, or its adapter is not set yet, the loop condition
        // fails at once and the result is empty.
        ListView list = (ListView) activity.findViewById(R.id.list_patient);
        List<View> views = new ArrayList<>();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // With a null convertView each row is inflated fresh and never attached; a
            // performClick on it reaches only the listeners the adapter set on the row, not the
            // ListView's item-click listener.
            views.add(list.getAdapter().getView(i, null, list));
        }
        return views;
    }

    /** The letters and names that the rows of a patient list show. */
    private static List<String> rows(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View row : rowViews(activity)) {
            // Letter then name for each row, in list order, so a section letter comes just before
            // the first name under it, for example ["W", "王芳", ...].
            for (int id : new int[]{R.id.text_letter, R.id.text_patient_name}) {
                if (row.findViewById(id) != null) {
                    texts.add(((TextView) row.findViewById(id)).getText().toString());
                }
            }
        }
        return texts;
    }

    /**
     * Returns the first row whose name view shows exactly that name.
     */
    private static View row(Activity activity, String name) {
        for (View row : rowViews(activity)) {
            TextView text = (TextView) row.findViewById(R.id.text_patient_name);
            if (text != null && name.equals(text.getText().toString())) {
                return row;
            }
        }
        // The message lists everything that was shown, so a failing test reports what the list
        // held.
        throw new AssertionError("no row " + name + " in " + rows(activity));
    }

    /** The shown item of a recycler list whose view id shows text, or null. */
    private static View item(RecyclerView list, int id, String text) {
        // Only attached children are searched, so an item that is not laid out yet gives null;
        // callers wait in Screens.await until it appears.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            // A view with that id that is not a TextView is ignored and the search goes on.
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The view in root showing text. */
    private static View withText(View root, String text) {
        // Depth-first search: the root is checked before its children, and the first match in
        // child order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // For a plain view the condition fails on the first check and no children are visited.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens a patient from the list and waits for their profile. */
    private static PatientActivity open(HomePageActivity home, String name) {
        // The row comes from the adapter, so its own click listener opens the profile.
        row(home, name).performClick();
        PatientActivity patient = Screens.next(home, PatientActivity.class);
        TextView shown = (TextView) patient.findViewById(R.id.patient_name);
        // The profile fills in its name after it opens; contains lets extra text around the name
        // still match.
        assertTrue(Screens.await(() -> shown.getText().toString().contains(name)));
        return patient;
    }

    private static void titleRight(Activity activity) {
        // In these tests the right side of the title bar is each screen's action, such as save,
        // edit mode or send.
        activity.findViewById(R.id.titlebar_right_layout).performClick();
    }

    /** Back on a screen: it pauses and resumes, as when the screen above it closes. */
    private static void backTo(Activity activity) {
        // Only onResume is wanted here, but it has to follow a pause; the list checks after backTo
        // depend on what the activity reloads when it resumes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    @Test
    public void aPatientFollowedFromAChatAppearsUnderTheirPinyinLetter() throws Exception {
        HomePageActivity home = patients(SAMPLE);
        // Precondition: this patient is not followed yet, so the final check proves the follow
        // added the row.
        assertFalse(rows(home).contains("张伟"));
        // 张伟's ended quick sheet (q-1002), from the consult tab's quick list
        home.findViewById(R.id.tab_consult).performClick();
        // The consult tab first, then its quick sub-list.
        home.findViewById(R.id.consult_quick_click_view).performClick();
        // One-element arrays let the lambda store the list and the position, because captured
        // locals must be effectively final.
        ListView[] sheets = new ListView[1];
        int[] at = {-1};
        assertTrue(Screens.await(() -> {
            // The fragment's view is looked up again on each poll, so a view created after the
            // click is still found.
            View tab = home.getSupportFragmentManager().findFragmentByTag("consult0").getView();
            sheets[0] = ((PullToRefreshSwipeMenuListView) tab.findViewById(R.id.consult_quick_listview)).getListView();
            for (int i = 0; i < sheets[0].getAdapter().getCount(); i++) {
                Object item = sheets[0].getAdapter().getItem(i);
                // Keeps the last matching position and stays -1 until the sheet has loaded, which
                // keeps the wait going.
                at[0] = item instanceof RecordQuickDbBean && "q-1002".equals(((RecordQuickDbBean) item).getSheetUuId()) ? i : at[0];
            }
            return at[0] >= 0;
        }));
        // Goes through the ListView's item-click listener with the sheet's position.
        sheets[0].performItemClick(null, at[0], 0);
        ChatQuickActivity chat = Screens.next(home, ChatQuickActivity.class);
        View focus = chat.findViewById(R.id.focus_btn_view);
        // Before the tap the button reads 关注.
        assertTrue(withText(focus, "关注") != null);
        focus.findViewById(R.id.parent_layout).performClick();
        // The toast names the patient, which confirms the server accepted the follow.
        assertTrue(Screens.await(() -> "成功关注“张伟”".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(withText(focus, "已关注") != null);

        home.findViewById(R.id.tab_patient).performClick();
        // Switching tabs alone is not followed by a check; the resume is what the wait below
        // relies on to see the new row.
        backTo(home);
        assertTrue(Screens.await(() -> rows(home).contains("张伟")));
        List<String> rows = rows(home);
        // With letters and names interleaved, the new name directly after "Z" means it was filed
        // under Z and is the first name there: if "Z" is at index k, the name is at k + 1.
        assertEquals(rows.indexOf("Z") + 1, rows.indexOf("张伟"));
    }

    @Test
    public void theRemarkReplacesTheNameInTheList() throws Exception {
        HomePageActivity home = patients(SAMPLE);
        PatientActivity patient = open(home, "李强");
        // Opens the remark editor from the profile.
        patient.findViewById(R.id.edit_remark_name).performClick();
        ModifyPatientNameActivity remark = Screens.next(patient, ModifyPatientNameActivity.class);
        ((EditText) remark.findViewById(R.id.name_edit)).setText("张三");
        // A down and up pair make one full back press; with unsaved text the screen stays and
        // shows a popup instead of closing.
        remark.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        remark.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(remark.isFinishing());
        // The popup is looked up as the application's latest one, because it is not a dialog.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // Saving from the title bar closes the screen only once the save has gone through.
        titleRight(remark);
        assertTrue(Screens.await(remark::isFinishing));

        backTo(home);
        assertTrue(Screens.await(() -> rows(home).contains("张三")));
        // The remark replaces the name, so the old name must be gone from the list.
        assertFalse(rows(home).contains("李强"));
        // The patient's tag still shows on the renamed row.
        assertTrue(withText(row(home, "张三"), "哮喘") != null);
    }

    @Test
    public void aRemarkForAPatientNoLongerFollowedShowsTheServersMessage() throws Exception {
        HomePageActivity home = patients(SAMPLE);
        PatientActivity patient = open(home, "李强");
        // The store is shared with the server's request handling; editing it under the same
        // monitor keeps the change whole for the next request.
        synchronized (server.store) {
            // Index 1 of follows is the entry the tests treat as this patient; the change is made
            // after the profile opened, so the app still offers the remark edit.
            server.store.accountByUin(10001).getAsJsonArray("follows").get(1).getAsJsonObject().addProperty("patient_state", 1);
        }
        patient.findViewById(R.id.edit_remark_name).performClick();
        ModifyPatientNameActivity remark = Screens.next(patient, ModifyPatientNameActivity.class);
        ((EditText) remark.findViewById(R.id.name_edit)).setText("张三");
        titleRight(remark);
        // The toast shows the server's message.
        assertTrue(Screens.await(() -> "关注信息出错".equals(ShadowToast.getTextOfLatestToast())));
        // On this error the editor stays open, so the text is kept.
        assertFalse(remark.isFinishing());
    }

    @Test
    public void anUnfollowedPatientLeavesTheList() throws Exception {
        HomePageActivity home = patients(SAMPLE);
        PatientActivity patient = open(home, "王芳");
        // The unfollow button sits in the same kind of view as the chat's follow button and is
        // clicked through its parent_layout.
        View focus = patient.findViewById(R.id.focus_btn);
        focus.findViewById(R.id.parent_layout).performClick();
        // Unfollowing asks for confirmation in a dialog; the confirm button is found by its text.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // The button going back to 关注 shows that the server accepted the unfollow.
        assertTrue(Screens.await(() -> withText(focus, "关注") != null));

        backTo(home);
        assertTrue(Screens.await(() -> !rows(home).contains("王芳")));
        // The W header disappears as well, so a letter appears only while some patient is listed
        // under it.
        assertFalse(rows(home).contains("W"));
    }

    @Test
    public void aNewTagCountsItsPatientsWhoStayUntaggedWhenItIsDeleted() throws Exception {
        HomePageActivity home = patients(SAMPLE);
        home.findViewById(R.id.tag_layout).performClick();
        TagGroupingActivity grouping = Screens.next(home, TagGroupingActivity.class);
        RecyclerView tags = (RecyclerView) grouping.findViewById(R.id.tag_list);
        // Three items before any change: the account's tags and the 无标签 entry; the same count
        // returns after the new tag is deleted.
        assertTrue(Screens.await(() -> tags.getAdapter().getItemCount() == 3));
        // The first tap enters edit mode, which adds the add-tag item; the tap after adding leaves
        // edit mode, and the count becomes 4.
        titleRight(grouping);
        assertTrue(Screens.await(() -> item(tags, R.id.add_btn_text, "添加新标签") != null));
        item(tags, R.id.add_btn_text, "添加新标签").performClick();
        // The latest dialog is the name prompt that opened from the add item.
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.dialog_edit)).setText("高血压");
        add.findViewById(R.id.dialog_blue_btn).performClick();
        assertTrue(Screens.await(() -> item(tags, R.id.tag_name, "高血压") != null));
        titleRight(grouping);
        assertTrue(Screens.await(() -> tags.getAdapter().getItemCount() == 4));

        item(tags, R.id.tag_name, "高血压").performClick();
        TagPatientActivity tagPatients = Screens.next(grouping, TagPatientActivity.class);
        // Edit mode in the tag's patient list shows its own add item.
        titleRight(tagPatients);
        RecyclerView tagged = (RecyclerView) tagPatients.findViewById(R.id.patient_list_view);
        assertTrue(Screens.await(() -> item(tagged, R.id.add_btn_text, "添加新患者") != null));
        item(tagged, R.id.add_btn_text, "添加新患者").performClick();
        AddPatientTagActivity pick = Screens.next(tagPatients, AddPatientTagActivity.class);
        // The picker uses the same list and row ids as the patient tab, so rows() and row() work
        // on it.
        assertTrue(Screens.await(() -> rows(pick).contains("陈静")));
        row(pick, "陈静").performClick();
        // Each tap selects one patient; the title bar then submits both.
        row(pick, "刘洋").performClick();
        titleRight(pick);
        assertTrue(Screens.await(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast())));
        // The grouping screen, still open below, shows the new count of 2 without being reopened.
        assertTrue(Screens.await(() -> "2".equals(((TextView) item(tags, R.id.tag_name, "高血压")
                .findViewById(R.id.patient_cnt)).getText().toString())));

        // Delete buttons show only in edit mode, so the wait checks both the add item and that the
        // delete button is shown.
        titleRight(grouping);
        assertTrue(Screens.await(() -> item(tags, R.id.add_btn_text, "添加新标签") != null
                && item(tags, R.id.tag_name, "高血压").findViewById(R.id.btn_delete).isShown()));
        item(tags, R.id.tag_name, "高血压").findViewById(R.id.btn_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        View decor = confirm.getWindow().getDecorView();
        // The confirmation says the tag's patients are kept.
        assertTrue(withText(decor, "该分组下的患者不会被删除") != null);
        withText(decor, "确定").performClick();
        assertTrue(Screens.await(() -> item(tags, R.id.tag_name, "高血压") == null));

        // Reopening from home instead of reusing the old screen loads the tags from the server
        // again.
        home.findViewById(R.id.tag_layout).performClick();
        TagGroupingActivity again = Screens.next(home, TagGroupingActivity.class);
        RecyclerView tagsAgain = (RecyclerView) again.findViewById(R.id.tag_list);
        assertTrue(Screens.await(() -> tagsAgain.getAdapter().getItemCount() == 3));
        item(tagsAgain, R.id.tag_name, "无标签").performClick();
        TagPatientActivity untagged = Screens.next(again, TagPatientActivity.class);
        RecyclerView untaggedList = (RecyclerView) untagged.findViewById(R.id.patient_list_view);
        // Both patients now appear under 无标签, so deleting the tag kept them and removed only the
        // tag.
        assertTrue(Screens.await(() -> item(untaggedList, R.id.text_patient_name, "陈静") != null
                && item(untaggedList, R.id.text_patient_name, "刘洋") != null));
    }

    @Test
    public void theShownTagOrderIsSavedAfterARefreshInEditMode() throws Exception {
        HomePageActivity home = patients(SAMPLE);
        home.findViewById(R.id.tag_layout).performClick();
        TagGroupingActivity grouping = Screens.next(home, TagGroupingActivity.class);
        RecyclerView tags = (RecyclerView) grouping.findViewById(R.id.tag_list);
        assertTrue(Screens.await(() -> tags.getAdapter().getItemCount() == 3));
        titleRight(grouping);
        assertTrue(Screens.await(() -> item(tags, R.id.add_btn_text, "添加新标签") != null));
        // The starting order: getTop is smaller for the item drawn higher, so 复诊 is above 哮喘.
        assertTrue(item(tags, R.id.tag_name, "复诊").getTop() < item(tags, R.id.tag_name, "哮喘").getTop());

        // Sent through MessageCenter with these codes while the screen is in edit mode; the test
        // name calls this a refresh.
        MessageCenter.getInstance().dispatch(25, 23, 1071, null);
        View loading = grouping.findViewById(R.id.state_layout);
        // Runs the main looper's pending tasks so the dispatch takes effect before the loading
        // view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.await(() -> loading.getVisibility() == View.GONE));
        // Leaving edit mode is what sends the tag order to the server.
        titleRight(grouping);
        assertTrue(Screens.await(() -> {
            synchronized (server.store) {
                // Polls under the store's lock until the server holds a non-empty order.
                return server.store.accountByUin(10001).get("tag_order").getAsString().length() > 0;
            }
        }));
        // The saved order is the tag ids in the order shown after the refresh, separated by
        // commas.
        assertEquals("2,1", server.store.accountByUin(10001).get("tag_order").getAsString());
    }

    @Test
    public void aSixthTagForOnePatientIsRefused() throws Exception {
        // A changed copy of the sample data goes to a temporary file, so only this test sees six
        // tags.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(SAMPLE), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject account = data.getAsJsonArray("accounts").get(0).getAsJsonObject();
        JsonArray tagIds = new JsonArray();
        // Replaces the account's tags with ids 1 to 6, named 标签1 to 标签6, and collects the same
        // ids.
        account.add("patient_tags", new JsonArray());
        for (int id = 1; id <= 6; id++) {
            JsonObject tag = new JsonObject();
            tag.addProperty("tag_id", id);
            tag.addProperty("tag_value", "标签" + id);
            account.getAsJsonArray("patient_tags").add(tag);
            tagIds.add(id);
        }
        // Removes index 5, the id 6, so tagIds becomes [1, 2, 3, 4, 5] and the patient starts with
        // five tags.
        tagIds.remove(5);
        // Index 1 of follows is the entry for the patient opened below.
        account.getAsJsonArray("follows").get(1).getAsJsonObject().add("tag_ids", tagIds);
        Path file = Files.createTempFile("patient-tags", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));

        HomePageActivity home = patients(file);
        PatientActivity patient = open(home, "李强");
        patient.findViewById(R.id.tag_parent_layout).performClick();
        TagManagerActivity manager = Screens.next(patient, TagManagerActivity.class);
        RecyclerView tags = (RecyclerView) manager.findViewById(R.id.tag_list);
        // The sixth tag is shown because it belongs to the account even though the patient lacks
        // it.
        assertTrue(Screens.await(() -> item(tags, R.id.tag_name, "标签6") != null));
        item(tags, R.id.tag_name, "标签6").performClick();
        // Read without waiting: the refusal is expected as soon as the tap is handled.
        assertEquals("用户标签已为上限，不可再添加", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDoctorsQrImageLoads() throws Exception {
        // This test does not go through patients(), because it needs the studio tab rather than
        // the patient list.
        server = new BackendStub(SAMPLE, 8080);
        HomePageActivity home = Screens.login("13800138000", "123456");
        home.findViewById(R.id.tab_studio).performClick();
        // The studio tab's views are not there until it opens, so the QR entry is awaited before
        // it is clicked.
        assertTrue(Screens.await(() -> home.findViewById(R.id.tv_qr) != null));
        home.findViewById(R.id.tv_qr).performClick();
        QrCodeActivity qr = Screens.next(home, QrCodeActivity.class);
        ImageView image = (ImageView) qr.findViewById(R.id.own_qrcode_img);
        // Checking the drawable type, not just that one is set, requires the image to be one that
        // Glide loaded.
        assertTrue(Screens.await(() -> image.getDrawable() instanceof GlideDrawable));
    }
}
