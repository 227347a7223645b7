/*
 * Drives the doctor app under Robolectric against a backend stub loaded from a JSON data file,
 * then checks both the screens and what the stub's store recorded. Each test logs in and opens the
 * studio tab, then the live-room list, the discussion wall or the feedback chat. The helpers
 * chain: room calls studio, and studio creates the server that stopServer stops after the test.
 * Messages are read back in two places: the chat fragments of the room's two panes, and the stub's
 * admin-room message array.
 */
package com.pribelio.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.activity.LiveRoomActivity;
import com.pribelio.doctor.activity.NormalWebActivity;
import com.pribelio.doctor.hx.activity.HXFeedbackActivity;
import com.pribelio.doctor.hxchat.activity.DiscussActivity;
import com.pribelio.doctor.hxchat.activity.EaseChatRoomActivity;
import com.pribelio.doctor.hxchat.fragment.EaseChatFragment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.BackendStub;

/** The live room (直播), its discussion wall (讨论) and the customer-service chat (医生反馈). */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomJobTest {
    /**
     * Assigned in studio, which every test here reaches directly or through room, so stopServer
     * always has a server to stop.
     */
    private BackendStub server;

    /**
     * Stops the stub that studio started, so each test begins with a server built from its own
     * data file.
     */
    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Logs in and opens the studio tab (工作室). */
    private HomePageActivity studio(Path data) throws Exception {
        // The data file decides what the doctor sees: the shared sample gives one course, while
        // the last test passes a copy whose course list is empty.
        server = new BackendStub(data, 8080);
        HomePageActivity home = Screens.login("13800138000", "123456");
        // The studio tab fills its content asynchronously, so the live entry is polled for before
        // anyone clicks it; an immediate lookup could return null.
        home.findViewById(R.id.tab_studio).performClick();
        Screens.await(() -> home.findViewById(R.id.tv_live) != null);
        return home;
    }

    /** 直播 → 我的直播间 → the course → the room with its two panes. */
    private EaseChatRoomActivity room(LiveRoomActivity[] list) throws Exception {
        // Always the sample data, whose course list holds exactly the one course the following
        // steps wait for and click.
        HomePageActivity home = studio(Paths.get("stubs/server/sample-data.json"));
        home.findViewById(R.id.tv_live).performClick();
        // list works as an out-parameter: the caller gets the list screen through list[0] as well
        // as the room, because the first test inspects the list row after the room has opened.
        list[0] = Screens.next(home, LiveRoomActivity.class);
        ListView courses = (ListView) list[0].findViewById(R.id.list_live_room);
        // Waits for the single row before clicking position 0; on an empty list the click opens
        // nothing and Screens.next has no room to return.
        Screens.await(() -> courses.getChildCount() == 1);
        courses.performItemClick(courses.getChildAt(0), 0, 0);
        return Screens.next(list[0], EaseChatRoomActivity.class);
    }

    /**
     * Looks up the chat fragment in one of the room's containers. R.id.container is the left pane,
     * whose sends land in the admin room and which holds the input box. R.id.container_right is
     * the right pane, which shows the audience messages.
     */
    private static EaseChatFragment pane(EaseChatRoomActivity room, int container) {
        return (EaseChatFragment) room.getSupportFragmentManager().findFragmentById(container);
    }

    /**
     * Casts without a type check, so only text messages may be passed; every message read here is
     * received or sent as TXT.
     */
    private static String text(EMMessage message) {
        return ((EMTextMessageBody) message.getBody()).getMessage();
    }

    /** The messages the stand-in keeps for the course's admin room. */
    private JsonArray adminRoom() {
        // Reads the stub's store directly: section live_rooms, room room-admin-501, its messages
        // array; each entry nests the sent text at payload.meta.payload.contents[0].text.
        return server.store.section("live_rooms").getAsJsonObject("room-admin-501").getAsJsonArray("messages");
    }

    @Test
    public void theCourseIsListedWithItsStartAndOpensBothRooms() throws Exception {
        // A one-element array so room can hand back the list screen as well as the room.
        LiveRoomActivity[] list = new LiveRoomActivity[1];
        EaseChatRoomActivity room = room(list);
        View row = ((ListView) list[0].findViewById(R.id.list_live_room)).getChildAt(0);
        assertEquals("秋季腹泻的家庭护理", ((TextView) row.findViewById(R.id.item_tv_title)).getText().toString());
        // The start is matched by pattern only: a four-digit year, then two-digit month, day, hour
        // and minute. The check therefore holds for whatever start the data gives.
        assertTrue(((TextView) row.findViewById(R.id.item_tv_time)).getText().toString().matches("直播时间:\\d{4}年\\d\\d月\\d\\d日 \\d\\d:\\d\\d"));
        // Opening the room has also signed the chat SDK in as the sample doctor's IM user.
        assertEquals("doctor10001", EMClient.getInstance().getCurrentUser());

        EaseChatFragment right = pane(room, R.id.container_right);
        // The right pane loads the room's history from the sample data, two messages with the
        // question first; await's result is asserted so a timeout fails here rather than at the
        // next line.
        assertTrue(Screens.await(() -> right.getMessages().size() == 2));
        assertEquals("宝宝腹泻要不要停奶？", text(right.getMessages().get(0)));
        assertNotNull(pane(room, R.id.container).getView().findViewById(R.id.edit));
    }

    @Test
    public void aMessageSentInTheLeftPaneAppearsThereAndIsKept() throws Exception {
        EaseChatFragment left = pane(room(new LiveRoomActivity[1]), R.id.container);
        // layout_text switches the left pane to typing before the text is set; btn_send then puts
        // the message both into the pane and into the stub's store.
        left.getView().findViewById(R.id.layout_text).performClick();
        ((EditText) left.getView().findViewById(R.id.edit)).setText("大家好，直播马上开始");
        left.getView().findViewById(R.id.btn_send).performClick();

        // Both conditions are polled together, because the local echo and the stub's copy arrive
        // independently.
        assertTrue(Screens.await(() -> left.getMessages().size() == 1 && adminRoom().size() == 1));
        assertEquals("大家好，直播马上开始", text(left.getMessages().get(0)));
        // The path down to the text follows the nesting the stub uses for a stored room message.
        assertEquals("大家好，直播马上开始", adminRoom().get(0).getAsJsonObject().getAsJsonObject("payload")
                .getAsJsonObject("meta").getAsJsonObject("payload").getAsJsonArray("contents").get(0).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void aQuestionPickedInTheDiscussionGoesUpOnTheWall() throws Exception {
        EaseChatRoomActivity room = room(new LiveRoomActivity[1]);
        EaseChatFragment right = pane(room, R.id.container_right);
        // Waits for the two history messages, so the delivered question becomes the third.
        Screens.await(() -> right.getMessages().size() == 2);
        // Builds an incoming chat-room message addressed to room-user-501. isAsk 1 marks it as a
        // question, and userName is what the wall post later carries as wallUsername.
        EMMessage question = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        question.setFrom("user20003");
        question.setTo("room-user-501");
        question.setChatType(EMMessage.ChatType.ChatRoom);
        question.addBody(new EMTextMessageBody("发烧几天要去医院？"));
        question.setAttribute("userName", "张伟");
        question.setAttribute("isAsk", 1);
        // deliverMessage feeds it into the SDK's receive path, so it reaches the right pane like a
        // message from the network.
        EMClient.getInstance().chatManager().deliverMessage(question);
        assertTrue(Screens.await(() -> right.getMessages().size() == 3));

        room.findViewById(R.id.btn_discuss).performClick();
        DiscussActivity discuss = Screens.next(room, DiscussActivity.class);
        ListView questions = (ListView) discuss.findViewById(R.id.listview);
        // The discussion list counts four entries against the pane's three messages, and the new
        // question sits at child 1, not 0. Both offsets depend on how DiscussActivity builds its
        // list.
        Screens.await(() -> questions.getCount() == 4);
        View newest = questions.getChildAt(1);
        // The row's text ends with the question after a space, so only its tail is compared.
        assertTrue(((TextView) newest.findViewById(R.id.text_question)).getText().toString().endsWith(" 发烧几天要去医院？"));
        // btn_wall picks this question; the answer typed next is sent together with it.
        newest.findViewById(R.id.btn_wall).performClick();
        ((EditText) discuss.findViewById(R.id.edit)).setText("发烧超过三天请就医");
        discuss.findViewById(R.id.btn_send).performClick();

        EaseChatFragment left = pane(room, R.id.container);
        // The wall post shows in the left pane and the stub's admin room, not in the right pane
        // where the question arrived.
        assertTrue(Screens.await(() -> left.getMessages().size() == 1 && adminRoom().size() == 1));
        EMMessage wall = left.getMessages().get(0);
        assertEquals("发烧超过三天请就医", text(wall));
        // The picked question and its asker travel as the attributes wallContent and wallUsername,
        // while the answer is the body.
        assertEquals("发烧几天要去医院？", wall.getStringAttribute("wallContent"));
        assertEquals("张伟", wall.getStringAttribute("wallUsername"));
    }

    /** The notifications of the customer-service chat. */
    private static List<Notification> customerService() {
        // Collects every notification posted through the shadowed NotificationManager whose title
        // matches, so other notifications the app posts are ignored; the list is empty when none
        // match.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> found = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if ("康友客服".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                found.add(n);
            }
        }
        return found;
    }

    @Test
    public void theCustomerServiceReplyShowsInTheChatAndAsANotificationWhenItIsClosed() throws Exception {
        HomePageActivity home = studio(Paths.get("stubs/server/sample-data.json"));
        home.findViewById(R.id.tv_message_all).performClick();
        // Built from the intent home just started instead of through Screens.next, so the test
        // keeps the ActivityController and can pause, stop and destroy the screen later.
        ActivityController<HXFeedbackActivity> screen = Robolectric.buildActivity(HXFeedbackActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        HXFeedbackActivity chat = screen.get();
        ListView messages = (ListView) chat.findViewById(R.id.mListView);
        // Waits until the list has an adapter before typing and sending.
        assertTrue(Screens.await(() -> messages.getAdapter() != null));
        ((EditText) chat.findViewById(R.id.chat_edit_text)).setText("你好");
        chat.findViewById(R.id.chat_page_send_btn).performClick();
        // This chat runs on the com.easemob SDK, not on EMClient, so the kefu conversation is read
        // through its EMChatManager.
        com.easemob.chat.EMChatManager im = com.easemob.chat.EMChatManager.getInstance();
        // The send counts only once the single message in the conversation has reached SUCCESS.
        assertTrue(Screens.await(() -> im.getConversation("kefu").getMsgCount() == 1
                && im.getConversation("kefu").getMessage(0).status == com.easemob.chat.EMMessage.Status.SUCCESS));

        im.deliverMessage("kefu", "您好，请问有什么可以帮您？");
        // The list counts three rows once the message is sent and the reply received, and the
        // reply is the last of them, at index 2.
        assertTrue(Screens.await(() -> messages.getCount() == 3));
        TextView reply = (TextView) messages.getAdapter().getView(2, null, messages).findViewById(R.id.hx_content);
        assertEquals("您好，请问有什么可以帮您？", reply.getText().toString());
        // While the chat is open, the reply posts no notification.
        assertTrue(customerService().isEmpty());

        // Closing and destroying the screen, then reporting the app's process as
        // IMPORTANCE_BACKGROUND, creates the conditions under which the next reply must arrive as
        // a notification.
        chat.onBackPressed();
        screen.pause().stop().destroy();
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        background.processName = RuntimeEnvironment.getApplication().getPackageName();
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));
        im.deliverMessage("kefu", "日志已收到");
        // Exactly one notification for the reply, and its content intent reopens
        // HXFeedbackActivity.
        assertEquals(1, customerService().size());
        Intent open = shadowOf(customerService().get(0).contentIntent).getSavedIntent();
        assertEquals(HXFeedbackActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void aDoctorWithNoCourseGoesToTheLivePage() throws Exception {
        // Copies the sample data with the first account's live.course_list emptied, and writes it
        // to a temp file that studio starts the stub from.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/sample-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("live").add("course_list", new JsonArray());
        Path file = Files.createTempFile("no-course", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        HomePageActivity home = studio(file);

        home.findViewById(R.id.tv_live).performClick();
        NormalWebActivity page = Screens.next(home, NormalWebActivity.class);
        // With no course, tv_live opens a web page instead of the list; only the end of the url is
        // checked, so the base address does not matter.
        assertTrue(page.getIntent().getStringExtra("url").endsWith("/p/webapp/app_doctor/live.html?rank=20"));
    }
}
