/*
 * Robolectric tests of shortcut replies. Each test resets the database helper singleton, starts a
 * BackendStub on port 8080 from the sample JSON and logs in. It then walks the manager, the add
 * screens, label picking, search and the picker in a free chat. Activity results are not delivered
 * here, so result() hands each finished screen's result to the screen that started it, innermost
 * first. Rows are compared as text built from every TextView in a row, one adapter position per
 * line, and the server's JSON store is checked for what the app sent. There is no @Before, so
 * every test must create server itself before stopServer runs.
 */
package com.pribelio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pribelio.doctor.activity.AddPicShortcutReplyActivity;
import com.pribelio.doctor.activity.AddTextShortcutReplyActivity;
import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.activity.PhotoPickerActivity;
import com.pribelio.doctor.activity.PhotoViewActivity;
import com.pribelio.doctor.activity.SetLabelActivity;
import com.pribelio.doctor.activity.ShortCutReplyActivity;
import com.pribelio.doctor.activity.ShortCutReplyManagerActivity;
import com.pribelio.doctor.activity.ShortCutReplySearchActivity;
import com.pribelio.doctor.activity.im.ChatFreeActivity;
import com.pribelio.doctor.db.PribelioDatabaseHelper;
import com.pribelio.doctor.view.FlowLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendStub;

/** Shortcut replies from the studio: adding with labels, search and use in a chat, a picture reply, delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortcutReplyJobTest {
    /**
     * Set inside each test, either by manager() or directly, and read by stopServer.
     */
    private BackendStub server;
    /**
     * Set at login; freeChat reads it.
     */
    private HomePageActivity home;

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Logs in and opens 快捷回复 from the studio, once it lists the sample's three replies. */
    private ShortCutReplyManagerActivity manager() throws Exception {
        // the database helper is a process-wide singleton: this test's app process starts without it
        Screens.freshProcess(PribelioDatabaseHelper.class);
        // Started after the singleton reset and before login, so the login reaches this server.
        server = new BackendStub(Paths.get("stubs/server/sample-data.json"), 8080);
        home = Screens.login("13800138000", "123456");
        home.findViewById(R.id.tab_studio).performClick();
        assertTrue(Screens.await(() -> home.findViewById(R.id.tv_reply) != null));
        home.findViewById(R.id.tv_reply).performClick();
        ShortCutReplyManagerActivity manager = Screens.next(home, ShortCutReplyManagerActivity.class);
        ListView list = manager.findViewById(R.id.shortcut_reply_listview);
        // Four rows: the label-management row at the top and the sample's three replies.
        assertTrue(Screens.await(() -> list.getAdapter().getCount() == 4));
        return manager;
    }

    /** Hands the result that to finished with back to from, which started it for a result. */
    private static void result(Activity from, Activity to) {
        // receiveResult passes to's result code and data to from's onActivityResult, matched
        // through to's starting intent.
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /** Taps the item with this text in the popup menu on top. */
    private static void tapPopup(String text) {
        // The items are direct children of layout_container, and each is cast to TextView; a
        // missing text fails the test with an AssertionError.
        ViewGroup items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (text.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no popup item " + text);
    }

    /** Taps the row with this text in the menu dialog on top. */
    private static void tapMenu(String text) {
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.listview_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Each row is freshly inflated with getView(i, null, menu) rather than taken from the
            // screen; clicking its text_menu_layout runs whatever listener the adapter set on it.
            View row = menu.getAdapter().getView(i, null, menu);
            if (text.equals(((TextView) row.findViewById(R.id.text_menu_title)).getText().toString())) {
                row.findViewById(R.id.text_menu_layout).performClick();
                return;
            }
        }
        throw new AssertionError("no menu row " + text);
    }

    /** The texts of the list's rows, one row a line. */
    private static String rows(ListView list) {
        // Every adapter position is rendered, including rows off screen. Each TextView's text is
        // followed by a space, so a reply with a label gives the line "请按时服药 用药 ".
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return text.toString();
    }

    private static String texts(View view) {
        // Walks the tree depth-first; EditText and other TextView subclasses count as text, and
        // other views add nothing.
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /**
     * Returns the first ListView found depth-first, or null.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens this patient's free chat from the consult tab's free list. */
    private ChatFreeActivity freeChat(String name) {
        // Opens the consult tab, then its free sub-tab.
        home.findViewById(R.id.tab_consult).performClick();
        home.findViewById(R.id.consult_free_click_view).performClick();
        ListView[] records = new ListView[1];
        // Waits until fragment "consult1" exists, holds a ListView, and lists a row with the name.
        assertTrue(Screens.await(() -> home.getSupportFragmentManager().findFragmentByTag("consult1") != null
                && (records[0] = list(home.getSupportFragmentManager().findFragmentByTag("consult1").getView())) != null
                && rows(records[0]).contains(name)));
        // The lines of rows() follow adapter positions, so the index of the first line naming the
        // patient is the position to click.
        String[] shown = rows(records[0]).split("\n");
        int li = 0;
        while (!shown[li].contains(name)) {
            li++;
        }
        records[0].performItemClick(null, li, 0);
        return Screens.next(home, ChatFreeActivity.class);
    }

    /** Opens 快捷回复 from the chat's media panel. */
    private static ShortCutReplyActivity pick(ChatFreeActivity chat) {
        // The media panel's shortcut button exists only after the add button has opened the panel.
        chat.findViewById(R.id.chat_page_btn_add).performClick();
        assertTrue(Screens.await(() -> chat.findViewById(R.id.chat_media_shortcut_btn) != null));
        chat.findViewById(R.id.chat_media_shortcut_btn).performClick();
        return Screens.next(chat, ShortCutReplyActivity.class);
    }

    @Test
    public void aTextReplyWithANewLabelIsListedFoundBySearchAndSentInAFreeChat() throws Exception {
        ShortCutReplyManagerActivity manager = manager();
        Screens.shot(manager, "shortcut-manager");
        manager.findViewById(R.id.titlebar_right_layout).performClick();
        tapPopup("添加文字");
        AddTextShortcutReplyActivity add = Screens.next(manager, AddTextShortcutReplyActivity.class);

        // an empty or blank text can't be saved; a text past 400 characters is cut with the app's message
        View save = add.findViewById(R.id.titlebar_right_layout);
        // Save stays disabled for empty text and for text made only of spaces.
        EditText text = add.findViewById(R.id.edittext);
        assertFalse(save.isEnabled());
        text.setText("   ");
        assertFalse(save.isEnabled());
        // Builds 401 copies of one character; the app cuts the text and shows its toast, leaving
        // at most 400.
        text.setText(new String(new char[401]).replace('\0', '药'));
        assertTrue(Screens.toast("单条快捷回复总长不能超过400汉字"));
        assertTrue(text.length() <= 400);

        text.setText("请按时服药");
        assertTrue(save.isEnabled());
        // label_layout opens SetLabelActivity, which the add screen started for a result.
        add.findViewById(R.id.label_layout).performClick();
        SetLabelActivity labels = Screens.next(add, SetLabelActivity.class);
        FlowLayout selected = labels.findViewById(R.id.set_label_select_layout);
        // Tapping the selected-labels layout adds an editor as its last child. The second tap
        // turns the typed text into a label, leaving two children.
        selected.performClick();
        ((EditText) selected.getChildAt(selected.getChildCount() - 1)).setText("用药");
        selected.performClick();
        assertTrue(Screens.await(() -> selected.getChildCount() == 2));
        Screens.shot(labels, "shortcut-set-label");
        // The title bar opens a menu dialog, and 保存 in it saves the labels; the result then goes
        // back to the add screen.
        labels.findViewById(R.id.titlebar_right_layout).performClick();
        tapMenu("保存");
        result(add, labels);
        Screens.shot(add, "shortcut-add-text");
        save.performClick();
        assertTrue(Screens.toast("添加成功"));
        // After saving, the manager is shown again with the new reply right under the header row,
        // whose text is "标签管理 3 ".
        ListView list = Screens.next(add, ShortCutReplyManagerActivity.class).findViewById(R.id.shortcut_reply_listview);
        assertTrue(rows(list).startsWith("标签管理 3 \n请按时服药 用药 "));
        JsonArray stored = server.store.accountByUin(10001).getAsJsonArray("shortcut_replies");
        // Index 3: the new reply follows the sample's three in the store's array.
        assertEquals("请按时服药", stored.get(3).getAsJsonObject().get("reply_content").getAsString());

        // in 李强's open free chat: 快捷回复 → search 服药 → pick it → preview → send
        ChatFreeActivity chat = freeChat("李强");
        ShortCutReplyActivity pick = pick(chat);
        ListView replies = pick.findViewById(R.id.shortcut_reply_listview);
        // Five rows: the search header and four replies.
        assertTrue(Screens.await(() -> replies.getAdapter().getCount() == 5));
        Screens.shot(pick, "shortcut-pick");
        // a tap on the search header picks no reply
        replies.performItemClick(null, 0, 0);
        assertFalse(pick.isFinishing());
        pick.findViewById(R.id.shortcut_reply_search_layout).performClick();
        ShortCutReplySearchActivity search = Screens.next(pick, ShortCutReplySearchActivity.class);
        ViewGroup bar = search.findViewById(R.id.shortcut_reply_select_linearlayout);
        ((EditText) bar.getChildAt(bar.getChildCount() - 1)).setText("服药");
        ListView found = search.findViewById(R.id.shortcut_reply_listview);
        assertEquals(1, found.getAdapter().getCount());
        assertTrue(rows(found).startsWith("请按时服药 用药 "));
        Screens.shot(search, "shortcut-search");
        // Picking in search sends results back along search → picker → chat, each handed back in
        // turn; the chat then shows a preview dialog with the text.
        found.performItemClick(null, 0, 0);
        result(pick, search);
        result(chat, pick);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals("请按时服药", ((EditText) preview.findViewById(R.id.dialog_edittext)).getText().toString());
        preview.findViewById(R.id.dialog_btn).performClick();
        // the reply is saved as used (55), then sent as the chat's text (38): the store holds it, its bubble shows it sent
        assertTrue(Screens.await(() -> {
            synchronized (server.store) {
                for (JsonElement e : server.store.accountByUin(10001).getAsJsonArray("free_messages")) {
                    JsonObject m = e.getAsJsonObject();
                    if (m.get("sheet_id").getAsLong() == 5001 && m.get("msg_direct").getAsInt() == 1
                            && "请按时服药".equals(m.get("msg_content").getAsString())) {
                        return true;
                    }
                }
            }
            return false;
        }));
        ListView messages = chat.findViewById(R.id.chat_page_listview);
        // The bubble counts as sent when both progress and fail views are GONE; rows come from
        // getView, so off-screen ones are checked too.
        assertTrue(Screens.await(() -> {
            for (int i = 0; i < messages.getAdapter().getCount(); i++) {
                View row = messages.getAdapter().getView(i, null, messages);
                TextView body = row.findViewById(R.id.msg_text_tv);
                if (body != null && "请按时服药".equals(body.getText().toString())) {
                    return row.findViewById(R.id.msg_progress).getVisibility() == View.GONE
                            && row.findViewById(R.id.msg_sendFail_tv).getVisibility() == View.GONE;
                }
            }
            return false;
        }));
        Screens.shot(chat, "shortcut-sent");
    }

    @Test
    public void aPictureReplyIsUploadedAndShownAndASwipeDeletesAReply() throws Exception {
        // a picture in the phone's gallery, saved there as a camera app does
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "p.jpg");
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The insert gives a content URI, and querying its DATA column yields the file path where
        // the image has to be written.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        File file;
        try (Cursor row = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            file = new File(row.getString(0));
        }
        // The parent directory may not exist yet.
        file.getParentFile().mkdirs();
        // A 60×40 red bitmap, saved as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        ShortCutReplyManagerActivity manager = manager();
        manager.findViewById(R.id.titlebar_right_layout).performClick();
        tapPopup("添加图片");
        AddPicShortcutReplyActivity add = Screens.next(manager, AddPicShortcutReplyActivity.class);
        add.findViewById(R.id.shortcut_content_img).performClick();
        PhotoPickerActivity picker = Screens.next(add, PhotoPickerActivity.class);
        RecyclerView grid = picker.findViewById(R.id.photo_view);
        // Exactly one picture in the grid: the one inserted above.
        assertTrue(Screens.await(() -> grid.getAdapter().getItemCount() == 1));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        PhotoViewActivity photo = Screens.next(picker, PhotoViewActivity.class);
        // The send button is clicked only after a listener has been set on it.
        assertTrue(Screens.await(() -> shadowOf((View) photo.findViewById(R.id.send_btn)).getOnClickListener() != null));
        photo.findViewById(R.id.send_btn).performClick();
        // Results go from the photo view to the picker, then from the picker to the add screen.
        result(picker, photo);
        result(add, picker);
        // uploaded (89 and the upload address): the picture is kept by the server, its address becomes the reply
        assertTrue(Screens.await(() -> add.findViewById(R.id.titlebar_right_layout).isEnabled()));
        JsonArray uploads = server.store.accountByUin(10001).getAsJsonArray("uploads");
        String url = uploads.get(0).getAsJsonObject().get("url").getAsString();
        Screens.shot(add, "shortcut-add-picture");

        add.findViewById(R.id.label_layout).performClick();
        SetLabelActivity labels = Screens.next(add, SetLabelActivity.class);
        FlowLayout saved = labels.findViewById(R.id.set_label_flowLayout);
        // Clicks every saved label whose text is 常用.
        for (int i = 0; i < saved.getChildCount(); i++) {
            if ("常用".equals(((TextView) saved.getChildAt(i)).getText().toString())) {
                saved.getChildAt(i).performClick();
            }
        }
        labels.findViewById(R.id.titlebar_right_layout).performClick();
        tapMenu("保存");
        result(add, labels);
        add.findViewById(R.id.titlebar_right_layout).performClick();
        assertTrue(Screens.toast("添加成功"));
        ShortCutReplyManagerActivity after = Screens.next(add, ShortCutReplyManagerActivity.class);
        ListView list = after.findViewById(R.id.shortcut_reply_listview);
        // Child 1 is the first reply row under the header; its image loads later, hence the wait.
        ImageView thumbnail = list.getChildAt(1).findViewById(R.id.shortcut_reply_item_img);
        assertTrue(Screens.await(() -> thumbnail.getDrawable() != null));
        JsonArray stored = server.store.accountByUin(10001).getAsJsonArray("shortcut_replies");
        // The stored reply content is the uploaded picture's url, not the local file.
        assertEquals(url, stored.get(3).getAsJsonObject().get("reply_content").getAsString());
        Screens.shot(after, "shortcut-manager-picture");

        // swipe 请问现在体温多少度？ to the left and tap its delete
        ViewGroup row = (ViewGroup) list.getChildAt(2);
        // Child 2, the next row, must start with the text about to be deleted.
        assertTrue(texts(row).startsWith("请问现在体温多少度？"));
        // All touches run along the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at x 300, moves at 260, 220 … 60 stamped t+40 to t+240, and up at 60 at t+300: a
        // 240-pixel drag to the left.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int x = 260; x >= 60; x -= 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 60, y, 0));
        // A positive scrollX means the row has slid left and shows its buttons.
        assertTrue(row.getScrollX() > 0);
        Screens.shot(after, "shortcut-swiped");
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        // The delete button opens a menu dialog, and 删除 there confirms the deletion.
        tapMenu("删除");
        assertTrue(Screens.toast("删除成功"));
        // The list no longer has the row, and the store array no longer holds the text.
        assertFalse(rows(list).contains("请问现在体温多少度？"));
        assertFalse(stored.toString().contains("请问现在体温多少度？"));
    }

    @Test
    public void aLabelChosenInSearchKeepsOnlyTheRepliesWithThatLabel() throws Exception {
        // the server also holds a reply with label 12 and one that has no labels
        Screens.freshProcess(PribelioDatabaseHelper.class);
        server = new BackendStub(Paths.get("stubs/server/sample-data.json"), 8080);
        // The store is changed before login so the app's first sync sees the added label and
        // replies.
        synchronized (server.store) {
            JsonObject account = server.store.accountByUin(10001);
            JsonObject label = new JsonObject();
            label.addProperty("label_id", 12);
            label.addProperty("label_content", "用药");
            account.getAsJsonArray("shortcut_labels").add(label);
            JsonArray replies = account.getAsJsonArray("shortcut_replies");
            // Both copies start from the first sample reply: reply 4 then has only label 12, and
            // reply 5 has no label_ids at all.
            JsonObject labelled = replies.get(0).getAsJsonObject().deepCopy();
            labelled.addProperty("reply_id", 4);
            labelled.addProperty("reply_content", "请按时服药");
            labelled.addProperty("label_ids", "12");
            replies.add(labelled);
            JsonObject bare = replies.get(0).getAsJsonObject().deepCopy();
            bare.addProperty("reply_id", 5);
            bare.addProperty("reply_content", "多喝水(温水)");
            bare.remove("label_ids");
            replies.add(bare);
        }
        home = Screens.login("13800138000", "123456");

        ShortCutReplyActivity pick = pick(freeChat("李强"));
        ListView replies = pick.findViewById(R.id.shortcut_reply_listview);
        // Six rows: the header plus five replies.
        assertTrue(Screens.await(() -> replies.getAdapter().getCount() == 6));
        pick.findViewById(R.id.shortcut_reply_search_layout).performClick();
        ShortCutReplySearchActivity search = Screens.next(pick, ShortCutReplySearchActivity.class);
        // a keyword with a bracket finds and marks that character as typed
        ViewGroup bar = search.findViewById(R.id.shortcut_reply_select_linearlayout);
        EditText keyword = (EditText) bar.getChildAt(bar.getChildCount() - 1);
        // A keyword of "(" matches only the reply that contains it.
        keyword.setText("(");
        ListView list = search.findViewById(R.id.shortcut_reply_listview);
        assertTrue(rows(list).startsWith("多喝水(温水) ") && list.getAdapter().getCount() == 1);
        TextView content = list.getAdapter().getView(0, null, list).findViewById(R.id.shortcut_reply_item_content);
        Spanned marked = (Spanned) content.getText();
        ForegroundColorSpan[] spans = marked.getSpans(0, marked.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        // The single colored span starts at 3, the position of "(" in 多喝水(温水): 多 0, 喝 1, 水 2, ( 3.
        assertEquals(3, marked.getSpanStart(spans[0]));
        // The keyword is cleared before a label is chosen.
        keyword.setText("");
        ViewGroup labels = search.findViewById(R.id.shortcut_reply_labels_flowlayout);
        for (int i = 0; i < labels.getChildCount(); i++) {
            if ("常用".equals(((TextView) labels.getChildAt(i)).getText().toString())) {
                labels.getChildAt(i).performClick();
            }
        }
        // The search list has no header, so the two lines are two replies: the sample ones
        // carrying 常用, since neither added reply has that label.
        String found = rows((ListView) search.findViewById(R.id.shortcut_reply_listview));
        assertEquals(2, found.split("\\n").length);
        assertTrue(found.contains("现在有点忙，稍后我会再回复您") && found.contains("请问现在体温多少度？"));
    }
}
