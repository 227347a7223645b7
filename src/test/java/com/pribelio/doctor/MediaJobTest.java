/*
 * Drives a free-consultation chat under Robolectric, with native graphics so that bitmaps encode
 * to and decode from real JPEGs, and with a Camera shadow. The single test first builds a data
 * file that holds a voice file and a patient's voice message, then logs in and opens record 5001.
 * It then checks the fetched voice, sends an album photo and a camera photo, opens the viewer and
 * tries a too-short recording. Each screen is built on its own with buildActivity, so
 * nextForResult and returnResult pass results between them by hand. uploaded waits for the stub's
 * upload and the chat row, then downloads the file and returns its colour. Uploads are counted
 * cumulatively, so the album photo must be sent first and the camera photo second.
 */
package com.pribelio.doctor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.activity.ImageBrowseActivity;
import com.pribelio.doctor.activity.im.ChatFreeActivity;
import com.pribelio.doctor.activity.im.CustomCameraActivity;
import com.pribelio.doctor.activity.im.CustomCameraConfirmActivity;
import com.pribelio.doctor.db.bean.ChatHistoryDbBean;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.download.FileCacheManager;
import com.pribelio.doctor.view.multi_image_selector.MultiImageSelectorActivity;
import com.pribelio.doctor.view.ptr.pribelio.PullToRefreshSwipeMenuListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStub;

/**
 * The media job in a free chat: a photo from the album and one from the camera are uploaded, a
 * tap on a picture opens the viewer there, a too short recording is refused, and a patient's voice
 * is fetched with its download key and shows its length.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MediaJobTest.CameraOnAScene.class)
public class MediaJobTest {
    /**
     * Fixed bytes served as the patient's voice file; the cached copy is later compared with them
     * byte for byte.
     */
    private static final byte[] VOICE = "#!AMR\n||||||||||".getBytes(StandardCharsets.ISO_8859_1);
    /**
     * Created inside the test from a temp data file and stopped after it.
     */
    private BackendStub server;

    /** The device's camera, in front of a green scene: a picture is a real JPEG of it. */
    @Implements(Camera.class)
    public static class CameraOnAScene extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            solid(Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 95, picture);
            jpeg.onPictureTaken(picture.toByteArray(), null);
        }
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /**
     * A 1600×1200 ARGB bitmap filled with one colour, the source of both the album and the camera
     * pictures.
     */
    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Puts a photo in the device's media store, as a camera app would. */
    private static void addToAlbum(String name, int color) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.SIZE, 1);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Inserting the row makes the media store choose a file path, which is read back from
        // DATA. The JPEG is then written to that path, after its parent directories are created.
        try (Cursor row = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
                new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            File file = new File(row.getString(0));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                solid(color).compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        }
    }

    /** The screen that from started for a result, created and shown; the intent is kept in started. */
    private static <T extends Activity> T nextForResult(Activity from, Class<T> type, Intent[] started) {
        // Polls until from has started something and keeps that intent in started[0]. It checks
        // that the intent targets type, then builds, creates and shows the activity with it.
        assertTrue(Screens.await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null));
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /**
     * Passes from's result code and data to to, together with the intent that started from, so
     * to's onActivityResult sees its own request. from must already be finishing, which means it
     * called finish after setting its result.
     */
    private static void returnResult(Activity to, Intent started, Activity from) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /**
     * Waits in real time by polling Screens.await until the clock passes end; the condition does
     * not depend on the app.
     */
    private static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        Screens.await(() -> System.currentTimeMillis() > end);
    }

    /**
     * Matches the adapter item by identity, not equals, and builds a fresh view for it with no
     * convertView. It throws if the message is not in the list.
     */
    private static View row(ChatFreeActivity chat, ChatHistoryDbBean message) {
        ListView list = chat.findViewById(R.id.chat_page_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == message) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row for " + message.getMsgStr());
    }

    /** The chat's last message of a type from the doctor (fromSelf 1) or the patient (0). */
    private static ChatHistoryDbBean last(ChatFreeActivity chat, int msgType, int fromSelf) {
        ListView list = chat.findViewById(R.id.chat_page_listview);
        for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ChatHistoryDbBean && ((ChatHistoryDbBean) item).getMsgType() == msgType
                    && ((ChatHistoryDbBean) item).getFromSelf() == fromSelf) {
                return (ChatHistoryDbBean) item;
            }
        }
        return null;
    }

    /** Waits for a sent picture's row to hold the address the stand-in gave, and that file's colour. */
    private int uploaded(ChatFreeActivity chat, int count) throws Exception {
        // count is the total number of uploads so far on account 10001, so the n-th picture passes
        // n; the uploads array is absent before the first upload, hence the has check.
        assertTrue(Screens.await(() -> server.store.accountByUin(10001).has("uploads")
                && server.store.accountByUin(10001).getAsJsonArray("uploads").size() == count));
        // The newest upload is the last entry, and it must be an image for client 20002.
        JsonObject upload = server.store.accountByUin(10001).getAsJsonArray("uploads").get(count - 1).getAsJsonObject();
        assertEquals("image", upload.get("file_type").getAsString());
        assertEquals("20002", upload.get("client_id").getAsString());
        String url = upload.get("url").getAsString();
        // The chat's newest own picture must hold exactly the url the stub gave for this upload.
        assertTrue(Screens.await(() -> last(chat, 2, 1) != null && url.equals(last(chat, 2, 1).getMsgStr())));
        // then sent (38): the bubble shows it sent, and the store holds it as the doctor's picture
        assertTrue(Screens.await(() -> row(chat, last(chat, 2, 1)).findViewById(R.id.msg_progress).getVisibility() == View.GONE
                && row(chat, last(chat, 2, 1)).findViewById(R.id.msg_sendFail_tv).getVisibility() == View.GONE));
        // Reads the store under its lock while the stub may be writing it. The loop keeps the last
        // free message whose content is the url. sheet 5001, direction 1 and type 2 then mark it
        // as the doctor's picture in this record.
        synchronized (server.store) {
            JsonObject sent = null;
            for (JsonElement e : server.store.accountByUin(10001).getAsJsonArray("free_messages")) {
                sent = url.equals(e.getAsJsonObject().get("msg_content").getAsString()) ? e.getAsJsonObject() : sent;
            }
            assertEquals("5001 1 2", sent.get("sheet_id") + " " + sent.get("msg_direct") + " " + sent.get("msg_type"));
        }
        // Downloads the file from the url itself, so the colour shows which picture the stub
        // actually received.
        try (InputStream in = new URL(url).openStream()) {
            byte[] jpeg = in.readAllBytes();
            // Reads one pixel near the corner. The return rounds each channel down to a multiple
            // of 17: a decoded red of 252 gives 252/16=15, and 15*17=255, while a green of 3 gives
            // 0. A slightly shifted Color.RED therefore compares equal to Color.RED.
            int pixel = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(10, 10);
            // JPEG keeps a solid colour within a few steps
            return Color.rgb(Color.red(pixel) / 16 * 17, Color.green(pixel) / 16 * 17, Color.blue(pixel) / 16 * 17);
        }
    }

    @Test
    public void photosAreUploadedFromTheAlbumAndCameraViewedAtTheirIndexAndVoicesShowTheirSeconds() throws Exception {
        // a patient's voice that the stand-in holds, for the free record 5001 of 李强 (20002)
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/sample-data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The voice is stored base64 under media_files, keyed by the name that the file url asks
        // for.
        JsonObject files = new JsonObject();
        files.addProperty("voice_patient_1", Base64.getEncoder().encodeToString(VOICE));
        data.add("media_files", files);
        Path file = Files.createTempFile("media", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        server = new BackendStub(file, 8080);
        // The voice message points at this url; FileCacheManager later finds its cached copy by
        // the same url and type 3.
        String voiceUrl = server.baseUrl() + "/p/file?name=voice_patient_1";
        // Added under the store's lock after the server starts: record 5001, direction 2 for
        // received, type 3, and voice_duration 5000, which the row shows as 5 seconds.
        synchronized (server.store) {
            server.store.accountByUin(10001).getAsJsonArray("free_messages").add(JsonParser.parseString(
                    "{\"msg_id\":2006,\"sheet_id\":5001,\"msg_direct\":2,\"msg_type\":3,\"msg_content\":\"" + voiceUrl
                    + "\",\"voice_duration\":5000,\"create_time\":\"2024-05-21 10:10:00\",\"content_type\":0}"));
        }
        // The album needs read permission, and one red photo in it before the selector opens, so
        // its grid has exactly one entry.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        addToAlbum("album1.jpg", Color.RED);
        // Device and storage state are set before login, so the chat screens find them in place
        // when they start.
        ShadowBuild.setManufacturer("samsung");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        HomePageActivity home = Screens.login("13800138000", "123456");
        home.findViewById(R.id.consult_free_click_view).performClick();
        ListView[] list = new ListView[1];
        // at holds the adapter position of record 5001, with -1 meaning not found. The lambda
        // writes at and list[0] because captured locals must be effectively final.
        int[] at = {-1};
        assertTrue(Screens.await(() -> {
            PullToRefreshSwipeMenuListView pull = home.findViewById(R.id.consult_free_listview);
            // The pull-to-refresh view or its adapter may not exist yet; either null keeps the
            // poll going.
            ListView records = list[0] = pull == null ? null : pull.getListView();
            for (int i = 0; records != null && records.getAdapter() != null && i < records.getAdapter().getCount(); i++) {
                Object item = records.getAdapter().getItem(i);
                if (item instanceof RecordDbBean && ((RecordDbBean) item).getSheetId() == 5001) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        }));
        // The click passes a freshly built row view for that position.
        list[0].performItemClick(list[0].getAdapter().getView(at[0], null, list[0]), at[0], 0);
        ChatFreeActivity chat = Screens.next(home, ChatFreeActivity.class);

        // the patient's voice was fetched by the sync with its download key, and shows 5 seconds
        assertTrue(Screens.await(() -> last(chat, 3, 0) != null));
        // The cached file, looked up by url and type 3, must equal VOICE byte for byte.
        assertArrayEquals(VOICE, Files.readAllBytes(Paths.get(FileCacheManager.getExistingFilePath(voiceUrl, 3))));
        View voice = row(chat, last(chat, 3, 0));
        // 5000 ms shows as 5 followed by a double quote.
        assertEquals("5\"", ((TextView) voice.findViewById(R.id.msg_voiceDuration_tv)).getText().toString());
        assertEquals(View.VISIBLE, voice.findViewById(R.id.msg_voice_iv).getVisibility());

        // + → 相册 → the album's photo → 完成: uploaded, and its bubble holds the stand-in's address
        Intent[] started = new Intent[1];
        chat.findViewById(R.id.chat_page_btn_add).performClick();
        assertTrue(Screens.await(() -> chat.findViewById(R.id.chat_media_album_btn) != null));
        chat.findViewById(R.id.chat_media_album_btn).performClick();
        // Built from the intent the chat started, so returning the result later reaches the chat
        // with its own request.
        MultiImageSelectorActivity album = nextForResult(chat, MultiImageSelectorActivity.class, started);
        GridView grid = album.findViewById(R.id.grid);
        // The grid holds only the one red photo added above.
        assertTrue(Screens.await(() -> grid.getAdapter().getCount() == 1));
        Screens.shot(album, "media-album");
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        album.findViewById(R.id.commit).performClick();
        returnResult(chat, started[0], album);
        assertEquals(Color.RED, uploaded(chat, 1));

        // + → 拍照 → the shutter → 确定: the camera's picture is uploaded too
        chat.findViewById(R.id.chat_page_btn_add).performClick();
        assertTrue(Screens.await(() -> chat.findViewById(R.id.chat_media_takepic_btn).isShown()));
        chat.findViewById(R.id.chat_media_takepic_btn).performClick();
        CustomCameraActivity camera = nextForResult(chat, CustomCameraActivity.class, started);
        // The next nextForResult overwrites started[0], so the intent that started the camera is
        // kept here for returning the camera's result to the chat.
        Intent toCamera = started[0];
        // the camera opens on a worker thread: the shutter works once it shows its preview
        assertTrue(Screens.await(() -> camera.findViewById(R.id.btn_shutter).performClick()
                && shadowOf(camera).peekNextStartedActivity() != null));
        CustomCameraConfirmActivity confirm = nextForResult(camera, CustomCameraConfirmActivity.class, started);
        Screens.shot(confirm, "media-camera-confirm");
        confirm.findViewById(R.id.btn_camera_confirm).performClick();
        // Results travel innermost first: confirm to camera, then camera to chat; the camera must
        // already be finishing once it has the confirm's result.
        returnResult(camera, started[0], confirm);
        returnResult(chat, toCamera, camera);
        // Green shows that the second upload is the shadow camera's picture, not the album photo
        // again.
        assertEquals(Color.GREEN, uploaded(chat, 2));
        Screens.shot(chat, "media-sent");

        // a tap on the second picture opens the viewer on it
        row(chat, last(chat, 2, 1)).findViewById(R.id.msg_img_iv).performClick();
        ImageBrowseActivity viewer = Screens.next(chat, ImageBrowseActivity.class);
        // Both sent pictures go to the viewer, and it opens on index 1, the one tapped.
        assertEquals(2, viewer.getIntent().getStringArrayListExtra("image_list").size());
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.view_pager)).getCurrentItem());
        pause(2000);
        Screens.shot(viewer, "media-viewer");

        // a press on 按住说话 shorter than a second sends nothing and says so
        chat.findViewById(R.id.chat_switch_btn).performClick();
        View talk = chat.findViewById(R.id.btn_talking);
        // Down and up share one down time, with the up event 400 ms later. The main looper is
        // advanced by the same 400 ms between them, so the press lasts well under a second.
        long now = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        talk.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("录音时间小于1秒", ShadowToast.getTextOfLatestToast());
        // Waits a real second so that a recording sent despite the refusal would have had time to
        // upload; the count must still be 2.
        pause(1000);
        assertEquals(2, server.store.accountByUin(10001).getAsJsonArray("uploads").size());
    }
}
