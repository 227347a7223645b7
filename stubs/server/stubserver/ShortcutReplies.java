package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Backend stand-in, part of BackendStub: the doctor's shortcut replies (快捷回复) and their labels.
 * It answers the label list (51), a new label (52), a label's delete (53), one page of replies
 * (54), a reply's save (55: reply_id 0 adds one, another id updates it) and the delete of replies
 * (56). The account keeps them as
 *   shortcut_labels  [{label_id, label_content}]
 *   shortcut_replies [{reply_id, reply_content (a picture reply's uploaded URL), reply_type
 *                      (1 text, 2 picture), label_ids ("1,2"), collect_date, update_date}]
 * with times "yyyy-MM-dd HH:mm:ss" as the app sends them.
 */
class ShortcutReplies {
    static final int ERR_NOT_FOUND = 1701;
    static final int ERR_EMPTY = 1702;
    static final int PAGE_SIZE = 20;

    static void register(final BackendStub server) {
        final Store store = server.store;

        server.on(51, call -> {
            JsonObject account = server.account(call);
            synchronized (store) {
                JsonArray labels = list(account, "shortcut_labels");
                call.reply.putInt("label_cnt", labels.size());
                JsonObject fields = new JsonObject();
                fields.add("label_list", labels.deepCopy());
                BackendStub.put(call.reply, fields);
            }
        });

        server.on(52, call -> {
            JsonObject account = server.account(call);
            String text = call.request.getString("label_content");
            if (text == null || text.trim().isEmpty()) {
                throw new BackendStub.Failure(ERR_EMPTY, "标签不能为空");
            }
            JsonObject label = new JsonObject();
            synchronized (store) {
                JsonArray labels = list(account, "shortcut_labels");
                label.addProperty("label_id", nextId(labels, "label_id"));
                label.addProperty("label_content", text.trim());
                labels.add(label);
            }
            BackendStub.put(call.reply, label);
        });

        server.on(53, call -> {
            JsonObject account = server.account(call);
            long id = call.request.getLong("label_id");
            synchronized (store) {
                JsonObject label = find(list(account, "shortcut_labels"), "label_id", String.valueOf(id));
                if (label == null) {
                    throw new BackendStub.Failure(ERR_NOT_FOUND, "标签不存在");
                }
                list(account, "shortcut_labels").remove(label);
                for (JsonElement e : list(account, "shortcut_replies")) {
                    List<String> ids = new ArrayList<>(Arrays.asList(e.getAsJsonObject().get("label_ids").getAsString().split(",")));
                    ids.remove(String.valueOf(id));
                    e.getAsJsonObject().addProperty("label_ids", String.join(",", ids));
                }
            }
            call.reply.putLong("label_id", id);
        });

        server.on(54, call -> {
            JsonObject account = server.account(call);
            int page = Math.max(1, call.request.getInt("page_index"));
            JsonArray rows = new JsonArray();
            synchronized (store) {
                JsonArray replies = list(account, "shortcut_replies");
                for (int i = (page - 1) * PAGE_SIZE; i < Math.min(replies.size(), page * PAGE_SIZE); i++) {
                    rows.add(replies.get(i).deepCopy());
                }
            }
            call.reply.putInt("reply_cnt", rows.size());
            JsonObject fields = new JsonObject();
            fields.add("reply_list", rows);
            BackendStub.put(call.reply, fields);
        });

        server.on(55, call -> {
            JsonObject account = server.account(call);
            String content = call.request.getString("reply_content");
            if (content == null || content.trim().isEmpty()) {
                throw new BackendStub.Failure(ERR_EMPTY, "快捷回复内容不能为空");
            }
            long id = call.request.getLong("reply_id");
            JsonObject reply;
            synchronized (store) {
                JsonArray replies = list(account, "shortcut_replies");
                if (id == 0) {
                    reply = new JsonObject();
                    reply.addProperty("reply_id", nextId(replies, "reply_id"));
                    replies.add(reply);
                } else if ((reply = find(replies, "reply_id", String.valueOf(id))) == null) {
                    throw new BackendStub.Failure(ERR_NOT_FOUND, "快捷回复不存在");
                }
                reply.addProperty("reply_content", content);
                reply.addProperty("reply_type", call.request.getInt("reply_type"));
                for (String key : new String[]{"label_ids", "collect_date", "update_date"}) {
                    String value = call.request.getString(key);
                    reply.addProperty(key, value == null ? "" : value);
                }
                reply = reply.deepCopy();
            }
            BackendStub.put(call.reply, reply);
        });

        server.on(56, call -> {
            JsonObject account = server.account(call);
            String ids = call.request.getString("reply_ids");
            synchronized (store) {
                JsonArray replies = list(account, "shortcut_replies");
                List<JsonObject> found = new ArrayList<>();
                for (String id : String.valueOf(ids).split(",")) {
                    JsonObject reply = find(replies, "reply_id", id.trim());
                    if (reply == null) {
                        throw new BackendStub.Failure(ERR_NOT_FOUND, "快捷回复不存在");
                    }
                    found.add(reply);
                }
                found.forEach(replies::remove);
            }
            call.reply.putString("reply_ids", ids);
        });
    }

    /** The account's array of this name, made empty when the account has none. */
    private static JsonArray list(JsonObject account, String name) {
        if (!account.has(name)) {
            account.add(name, new JsonArray());
        }
        return account.getAsJsonArray(name);
    }

    private static JsonObject find(JsonArray items, String key, String id) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get(key).getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static long nextId(JsonArray items, String key) {
        long max = 0;
        for (JsonElement e : items) {
            max = Math.max(max, e.getAsJsonObject().get(key).getAsLong());
        }
        return max + 1;
    }
}
