package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Part of the backend stand-in: the live room, from each account's "live" object (the IM account
 * name and password, and the courses) and the top-level "live_rooms" (the messages of each room,
 * by its id). Answers the paths under /p/third_party/huanxin/: check_doctor (the IM account),
 * get_doctor_course_list (the courses; a doctor with none has no live eligibility), syncLiveData
 * (keeps a message sent in the admin room), getRecentlyLiveData and getRecentlyLiveCommentData (a
 * page of the admin room's messages and of the user room's comments), withdrawMessage (drops a
 * revoked message). A course's begin_in_seconds counts from the stand-in's start.
 */
class LiveRoom {
    static final int ERR_NO_LIVE = 2201;
    static final int ERR_NO_ROOM = 2202;
    static final int ERR_BAD_DATA = 2203;
    private static final String PATH = "/p/third_party/huanxin/";
    private static final int PAGE_SIZE = 20;

    static void register(final BackendStub server) {
        final Store store = server.store;
        final long started = System.currentTimeMillis() / 1000;

        server.onHttp(PATH + "check_doctor", call -> {
            JsonObject live = live(store, call);
            call.result.add("name", live.get("name"));
            call.result.add("passwd", live.get("passwd"));
        });

        server.onHttp(PATH + "get_doctor_course_list", call -> {
            JsonArray courses = live(store, call).getAsJsonArray("course_list");
            if (courses.size() == 0) {
                throw new BackendStub.Failure(ERR_NO_LIVE, "暂无直播资格");
            }
            long now = System.currentTimeMillis() / 1000;
            JsonArray list = new JsonArray();
            synchronized (store) {
                for (JsonElement e : courses) {
                    JsonObject course = e.getAsJsonObject().deepCopy();
                    long begin = started + course.remove("begin_in_seconds").getAsLong();
                    course.addProperty("begin_time", String.valueOf(begin));
                    course.addProperty("remaining_time", String.valueOf(Math.max(0, begin - now)));
                    list.add(course);
                }
            }
            call.result.add("course_list", list);
        });

        server.onHttp(PATH + "syncLiveData", call -> {
            JsonArray messages = room(store, call.params.get("live_id"));
            JsonObject data;
            try {
                data = JsonParser.parseString(call.params.get("live_data")).getAsJsonObject();
                data.getAsJsonObject("payload").getAsJsonObject("meta").get("id").getAsString();
            } catch (RuntimeException e) {
                throw new BackendStub.Failure(ERR_BAD_DATA, "消息格式不对");
            }
            synchronized (store) {
                messages.add(data);
            }
        });

        server.onHttp(PATH + "withdrawMessage", call -> {
            String roomId;
            String msgId;
            try {
                JsonObject command = JsonParser.parseString(call.params.get("cmdData")).getAsJsonObject();
                roomId = command.get("to").getAsString();
                msgId = command.getAsJsonObject("ext").get("msgId").getAsString();
            } catch (RuntimeException e) {
                throw new BackendStub.Failure(ERR_BAD_DATA, "消息格式不对");
            }
            JsonArray messages = room(store, roomId);
            synchronized (store) {
                for (int i = 0; i < messages.size(); i++) {
                    if (id(messages.get(i).getAsJsonObject()).equals(msgId)) {
                        messages.remove(i);
                        return;
                    }
                }
            }
        });

        server.onHttp(PATH + "getRecentlyLiveData", call ->
                call.result.add("live_history_data", page(store, call, false)));

        server.onHttp(PATH + "getRecentlyLiveCommentData", call ->
                call.result.add("live_history_comment_data", page(store, call, true)));
    }

    /** The live object of the account named by user_id. */
    private static JsonObject live(Store store, BackendStub.HttpCall call) throws BackendStub.Failure {
        String userId = call.params.get("user_id");
        JsonObject account = userId == null ? null : store.account(userId);
        if (account == null) {
            throw new BackendStub.Failure(BackendStub.ERR_NO_USER, "用户不存在");
        }
        return account.getAsJsonObject("live");
    }

    /** The messages of the room with this id (an admin room's live data, a user room's comments). */
    private static JsonArray room(Store store, String roomId) throws BackendStub.Failure {
        synchronized (store) {
            JsonObject room = roomId == null ? null : store.section("live_rooms").getAsJsonObject(roomId);
            if (room == null) {
                throw new BackendStub.Failure(ERR_NO_ROOM, "直播间不存在");
            }
            return room.getAsJsonArray("messages");
        }
    }

    /**
     * Up to a page of the room's messages: the newest ones for msg_id 0, else those before msg_id
     * (pattern 1, pull for older) or after it (pattern 2); oldest first, or newest first for the
     * comments (the app turns them around).
     */
    private static JsonArray page(Store store, BackendStub.HttpCall call, boolean newestFirst) throws BackendStub.Failure {
        JsonArray messages = room(store, call.params.get("live_id"));
        String msgId = call.params.get("msg_id");
        JsonArray page = new JsonArray();
        synchronized (store) {
            int at = messages.size();
            for (int i = 0; i < messages.size(); i++) {
                if (id(messages.get(i).getAsJsonObject()).equals(msgId)) {
                    at = i;
                }
            }
            boolean newer = "2".equals(call.params.get("pattern")) && at < messages.size();
            int from = newer ? at + 1 : Math.max(0, at - PAGE_SIZE);
            int to = newer ? Math.min(messages.size(), at + 1 + PAGE_SIZE) : at;
            for (int i = from; i < to; i++) {
                page.add(messages.get(newestFirst ? from + to - 1 - i : i).deepCopy());
            }
        }
        return page;
    }

    /** A comment's id, or the id in a live message's sync payload. */
    private static String id(JsonObject message) {
        return message.has("id") ? message.get("id").getAsString()
                : message.getAsJsonObject("payload").getAsJsonObject("meta").get("id").getAsString();
    }
}
