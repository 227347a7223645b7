package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pribelio.common.protocol.ProtocolEntityArray;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Part of the backend stand-in: the doctor's patients, tags, remarks and fans. It answers the
 * followed patients' sync (116), a patient's profile (112) and consultations (113, from
 * Records.java), follow and unfollow (114), the scanned users (118), a client's
 * family (119), the tags (123 add, 124 delete, 125 list, 126 add patients, 127 order, 128 remove
 * a patient, 129 a tag's patients, 131 a patient's tags, 132 rename), the remark (130), the
 * online fans (153) and the HTTP path of the doctor's QR image (a generated PNG).
 * The patients are the data file's top-level "patients" (with their "family"); the doctor's
 * account keeps "follows" (focus_id, patient_id, patient_type, patient_state 0 followed / 1
 * dropped, client_info_seq, remark_name, tag_ids), "patient_tags", "tag_order", "scan_users"
 * and "online_fans" (client ids).
 */
class Patients {
    static final int ERR_NO_PATIENT = 1101;
    static final int ERR_NO_FOCUS = 1102;
    static final int ERR_NO_TAG = 1103;
    static final int ERR_EMPTY = 1104;
    static final int PAGE = 20;

    static void register(final BackendStub server) {
        final Store store = server.store;

        server.on(116, call -> {
            JsonObject account = server.account(call);
            long seq = call.request.getLong("client_info_seq");
            synchronized (store) {
                List<JsonObject> changed = new ArrayList<>();
                for (JsonElement e : account.getAsJsonArray("follows")) {
                    if (e.getAsJsonObject().get("client_info_seq").getAsLong() > seq) {
                        changed.add(e.getAsJsonObject());
                    }
                }
                changed.sort(Comparator.comparingLong(f -> f.get("client_info_seq").getAsLong()));
                JsonArray list = new JsonArray();
                for (JsonObject follow : changed.subList(0, Math.min(PAGE, changed.size()))) {
                    JsonObject row = focusRow(store, account, follow);
                    for (String key : new String[]{"client_info_seq", "patient_state", "remark_name"}) {
                        row.add(key, follow.get(key));
                    }
                    row.addProperty("is_vip", 0);
                    list.add(row);
                }
                reply(call, "patient_cnt", list.size(), "patient_list", list);
            }
        });

        server.on(112, call -> {
            JsonObject account = server.account(call);
            synchronized (store) {
                JsonObject patient = patient(store, call.request.getLong("patient_id"), call.request.getInt("patient_type"));
                JsonObject follow = followed(account, patient);
                JsonObject fields = fields(patient, "patient_name", "patient_head_url", "patient_sex", "patient_age");
                fields.addProperty("patient_pregnancy", "");
                fields.addProperty("patient_address", "");
                fields.addProperty("allergy_desc", "");
                fields.addProperty("allergy_state", 0);
                fields.addProperty("focus_status", follow == null ? 0 : 1);
                fields.addProperty("focus_id", follow == null ? 0 : follow.get("focus_id").getAsInt());
                fields.addProperty("tag_list", tagList(account, follow));
                fields.addProperty("vip_type", 0);
                fields.addProperty("is_vip", 0);
                fields.addProperty("is_scan_user", isScanUser(account, patient));
                JsonArray family = new JsonArray();
                for (JsonObject member : family(store, patient.get("client_id").getAsInt())) {
                    JsonObject row = fields(member, "patient_id", "patient_type");
                    row.add("family_name", member.get("patient_name"));
                    row.add("family_head_url", member.get("patient_head_url"));
                    family.add(row);
                }
                fields.add("patient_family", family);
                BackendStub.put(call.reply, fields);
            }
        });

        // 问诊记录：各类咨询单中该患者的记录（Records.java）
        server.on(0x71, call -> reply(call, "advisory_list", Records.advisories(store, server.account(call),
                call.request.getLong("patient_id"), call.request.getInt("patient_type"))));

        server.on(0x72, call -> {
            JsonObject account = server.account(call);
            synchronized (store) {
                JsonObject patient = patient(store, call.request.getLong("patient_id"), call.request.getInt("patient_type"));
                JsonObject follow = null;
                for (JsonElement e : account.getAsJsonArray("follows")) {
                    if (same(e.getAsJsonObject(), patient)) {
                        follow = e.getAsJsonObject();
                    }
                }
                int focus = call.request.getInt("set_focus") == 1 ? 1 : 0;
                if (follow == null) {
                    follow = fields(patient, "patient_id", "patient_type");
                    follow.addProperty("focus_id", 1 + max(account.getAsJsonArray("follows"), "focus_id"));
                    account.getAsJsonArray("follows").add(follow);
                }
                follow.addProperty("patient_state", 1 - focus);
                // 取消关注时清除备注和标签
                if (focus == 0 || !follow.has("tag_ids")) {
                    follow.addProperty("remark_name", "");
                    follow.add("tag_ids", new JsonArray());
                }
                touch(account, follow);
                JsonObject fields = focusRow(store, account, follow);
                fields.addProperty("focus_status", focus);
                BackendStub.put(call.reply, fields);
            }
        });

        server.on(118, call -> fans(store, server.account(call), "scan_users", call.request.getInt("page_index"), PAGE,
                call, "list_all_cnt", "list_cnt", "fans_list"));

        server.on(153, call -> fans(store, server.account(call), "online_fans", call.request.getInt("page_index"),
                call.request.getInt("page_count"), call, "record_all_cnt", "record_cnt", "record_list"));

        server.on(119, call -> {
            JsonObject account = server.account(call);
            synchronized (store) {
                JsonArray list = new JsonArray();
                for (JsonObject member : family(store, call.request.getInt("client_id"))) {
                    JsonObject row = fields(member, "patient_id", "patient_type", "client_id");
                    row.add("friend_name", member.get("patient_name"));
                    row.add("friend_headUrl", member.get("patient_head_url"));
                    row.addProperty("focus_status", followed(account, member) == null ? 0 : 1);
                    list.add(row);
                }
                reply(call, "patient_list", list);
            }
        });

        server.on(123, call -> {
            JsonObject account = server.account(call);
            String value = call.request.getString("tag_value");
            if (value == null || value.trim().isEmpty()) {
                throw new BackendStub.Failure(ERR_EMPTY, "标签名不能为空");
            }
            synchronized (store) {
                JsonObject tag = new JsonObject();
                tag.addProperty("tag_id", 1 + max(account.getAsJsonArray("patient_tags"), "tag_id"));
                tag.addProperty("tag_value", value.trim());
                account.getAsJsonArray("patient_tags").add(tag);
                call.reply.putInt("tag_id", tag.get("tag_id").getAsInt());
            }
        });

        server.on(124, call -> {
            JsonObject account = server.account(call);
            synchronized (store) {
                JsonObject tag = tag(account, call.request.getInt("tag_id"));
                account.getAsJsonArray("patient_tags").remove(tag);
                for (JsonObject follow : tagged(account, tag.get("tag_id").getAsInt())) {
                    follow.getAsJsonArray("tag_ids").remove(tag.get("tag_id"));
                    touch(account, follow);
                }
            }
        });

        server.on(125, call -> {
            JsonObject account = server.account(call);
            synchronized (store) {
                JsonArray list = new JsonArray();
                for (JsonElement e : account.getAsJsonArray("patient_tags")) {
                    JsonObject row = e.getAsJsonObject().deepCopy();
                    row.addProperty("patient_cnt", tagged(account, row.get("tag_id").getAsInt()).size());
                    list.add(row);
                }
                reply(call, "tag_list", list, "no_tag_cnt", tagged(account, 0).size());
            }
        });

        server.on(0x7E, call -> {
            JsonObject account = server.account(call);
            synchronized (store) {
                JsonObject tag = tag(account, call.request.getInt("tag_id"));
                ProtocolEntityArray focusList = call.request.getEntityArray("focus_list");
                for (int i = 0; focusList != null && i < focusList.length(); i++) {
                    JsonObject follow = focus(account, focusList.get(i).getInt("focus_id"));
                    if (!follow.getAsJsonArray("tag_ids").contains(tag.get("tag_id"))) {
                        follow.getAsJsonArray("tag_ids").add(tag.get("tag_id"));
                        touch(account, follow);
                    }
                }
            }
        });

        server.on(127, call -> {
            JsonObject account = server.account(call);
            int status = call.request.getInt("request_status");
            synchronized (store) {
                if (status == 2) {
                    account.addProperty("tag_order", call.request.getString("tag_order"));
                } else if (status != 1) {
                    throw new BackendStub.Failure(BackendStub.ERR_COMMAND, "参数错误");
                }
                call.reply.putString("tag_order", account.has("tag_order") ? account.get("tag_order").getAsString() : "");
            }
        });

        server.on(0x80, call -> {
            JsonObject account = server.account(call);
            synchronized (store) {
                JsonObject follow = focus(account, call.request.getInt("focus_id"));
                JsonObject tag = tag(account, call.request.getInt("tag_id"));
                follow.getAsJsonArray("tag_ids").remove(tag.get("tag_id"));
                touch(account, follow);
            }
        });

        server.on(129, call -> {
            JsonObject account = server.account(call);
            int page = Math.max(1, call.request.getInt("page_index"));
            synchronized (store) {
                List<JsonObject> follows = tagged(account, call.request.getInt("tag_id"));
                JsonArray list = new JsonArray();
                for (int i = (page - 1) * PAGE; i < Math.min(page * PAGE, follows.size()); i++) {
                    list.add(focusRow(store, account, follows.get(i)));
                }
                reply(call, "patient_cnt", list.size(), "patient_list", list);
            }
        });

        server.on(130, call -> {
            JsonObject account = server.account(call);
            synchronized (store) {
                JsonObject follow = focus(account, call.request.getInt("focus_id"));
                String remark = call.request.getString("remark_name");
                follow.addProperty("remark_name", remark == null ? "" : remark.trim());
                touch(account, follow);
            }
        });

        server.on(131, call -> {
            JsonObject account = server.account(call);
            synchronized (store) {
                JsonObject follow = focus(account, call.request.getInt("focus_id"));
                JsonArray ids = new JsonArray();
                ProtocolEntityArray tags = call.request.getEntityArray("tag_list");
                for (int i = 0; tags != null && i < tags.length(); i++) {
                    ids.add(tag(account, tags.get(i).getInt("tag_id")).get("tag_id"));
                }
                follow.add("tag_ids", ids);
                touch(account, follow);
            }
        });

        server.on(132, call -> {
            JsonObject account = server.account(call);
            String value = call.request.getString("tag_value");
            if (value == null || value.trim().isEmpty()) {
                throw new BackendStub.Failure(ERR_EMPTY, "标签名不能为空");
            }
            synchronized (store) {
                JsonObject tag = tag(account, call.request.getInt("tag_id"));
                tag.addProperty("tag_value", value.trim());
                for (JsonObject follow : tagged(account, tag.get("tag_id").getAsInt())) {
                    touch(account, follow);
                }
            }
        });

        server.onHttp("/p/app_client/coupons/get_doctor_qrcode", call -> {
            String id = call.params.get("doctor_id");
            for (JsonElement e : store.list("accounts")) {
                JsonObject account = e.getAsJsonObject();
                if (account.get("uin").getAsString().equals(id)) {
                    call.raw = qrImage(account.get("uin").getAsLong());
                    call.contentType = "image/png";
                    return;
                }
            }
            throw new BackendStub.Failure(BackendStub.ERR_NO_USER, "医生不存在");
        });
    }

    /** Fills the reply from name, value pairs. */
    private static void reply(BackendStub.Call call, Object... pairs) {
        JsonObject fields = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            fields.add((String) pairs[i], pairs[i + 1] instanceof JsonElement ? (JsonElement) pairs[i + 1]
                    : new com.google.gson.JsonPrimitive((Number) pairs[i + 1]));
        }
        BackendStub.put(call.reply, fields);
    }

    private static JsonObject fields(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String key : keys) {
            to.add(key, from.get(key));
        }
        return to;
    }

    private static int max(JsonArray rows, String key) {
        int max = 0;
        for (JsonElement e : rows) {
            max = Math.max(max, e.getAsJsonObject().has(key) ? e.getAsJsonObject().get(key).getAsInt() : 0);
        }
        return max;
    }

    private static boolean same(JsonObject a, JsonObject b) {
        return a.get("patient_id").getAsLong() == b.get("patient_id").getAsLong()
                && a.get("patient_type").getAsInt() == b.get("patient_type").getAsInt();
    }

    /** A client's patients: the data file's patient, then its family members, in one shape. */
    private static List<JsonObject> family(Store store, int clientId) throws BackendStub.Failure {
        for (JsonElement e : store.list("patients")) {
            JsonObject patient = e.getAsJsonObject();
            if (patient.get("client_id").getAsInt() == clientId) {
                List<JsonObject> members = new ArrayList<>();
                members.add(patient);
                for (JsonElement f : patient.getAsJsonArray("family")) {
                    JsonObject member = f.getAsJsonObject().deepCopy();
                    member.add("client_id", patient.get("client_id"));
                    member.add("patient_name", member.get("family_name"));
                    member.add("patient_head_url", member.get("family_head_url"));
                    members.add(member);
                }
                return members;
            }
        }
        throw new BackendStub.Failure(ERR_NO_PATIENT, "用户不存在");
    }

    static JsonObject patient(Store store, long patientId, int patientType) throws BackendStub.Failure {
        for (JsonElement e : store.list("patients")) {
            for (JsonObject member : family(store, e.getAsJsonObject().get("client_id").getAsInt())) {
                if (member.get("patient_id").getAsLong() == patientId && member.get("patient_type").getAsInt() == patientType) {
                    return member;
                }
            }
        }
        throw new BackendStub.Failure(ERR_NO_PATIENT, "患者不存在");
    }

    /** The doctor's follow of this patient, or null when not followed. */
    static JsonObject followed(JsonObject account, JsonObject patient) {
        for (JsonElement e : account.getAsJsonArray("follows")) {
            JsonObject follow = e.getAsJsonObject();
            if (same(follow, patient) && follow.get("patient_state").getAsInt() == 0) {
                return follow;
            }
        }
        return null;
    }

    private static JsonObject focus(JsonObject account, int focusId) throws BackendStub.Failure {
        for (JsonElement e : account.getAsJsonArray("follows")) {
            JsonObject follow = e.getAsJsonObject();
            if (follow.get("focus_id").getAsInt() == focusId && follow.get("patient_state").getAsInt() == 0) {
                return follow;
            }
        }
        throw new BackendStub.Failure(ERR_NO_FOCUS, "关注信息出错");
    }

    private static JsonObject tag(JsonObject account, int tagId) throws BackendStub.Failure {
        for (JsonElement e : account.getAsJsonArray("patient_tags")) {
            if (e.getAsJsonObject().get("tag_id").getAsInt() == tagId) {
                return e.getAsJsonObject();
            }
        }
        throw new BackendStub.Failure(ERR_NO_TAG, "标签不存在");
    }

    /** The followed patients with this tag, or with no tag for tag id 0. */
    private static List<JsonObject> tagged(JsonObject account, int tagId) {
        List<JsonObject> follows = new ArrayList<>();
        for (JsonElement e : account.getAsJsonArray("follows")) {
            JsonObject follow = e.getAsJsonObject();
            JsonArray ids = follow.getAsJsonArray("tag_ids");
            if (follow.get("patient_state").getAsInt() == 0
                    && (tagId == 0 ? ids.size() == 0 : ids.contains(new com.google.gson.JsonPrimitive(tagId)))) {
                follows.add(follow);
            }
        }
        return follows;
    }

    /** A follow's tags as the app stores them: {"tag_list":[{"tag_id":..,"tag_value":..}]}. */
    private static String tagList(JsonObject account, JsonObject follow) {
        JsonArray list = new JsonArray();
        for (JsonElement id : follow == null ? new JsonArray() : follow.getAsJsonArray("tag_ids")) {
            for (JsonElement tag : account.getAsJsonArray("patient_tags")) {
                if (tag.getAsJsonObject().get("tag_id").equals(id)) {
                    list.add(tag.deepCopy());
                }
            }
        }
        JsonObject tags = new JsonObject();
        tags.add("tag_list", list);
        return tags.toString();
    }

    static int isScanUser(JsonObject account, JsonObject patient) {
        return account.getAsJsonArray("scan_users").contains(patient.get("client_id")) ? 1 : 0;
    }

    /** A followed patient as the lists show it. */
    private static JsonObject focusRow(Store store, JsonObject account, JsonObject follow) throws BackendStub.Failure {
        JsonObject patient = patient(store, follow.get("patient_id").getAsLong(), follow.get("patient_type").getAsInt());
        JsonObject row = fields(patient, "client_id", "patient_id", "patient_type", "patient_name", "patient_head_url",
                "patient_age", "patient_sex");
        row.add("focus_id", follow.get("focus_id"));
        row.addProperty("tag_list", tagList(account, follow));
        row.addProperty("vip_type", 0);
        row.addProperty("is_scan_user", isScanUser(account, patient));
        return row;
    }

    /** Marks a follow as changed, so the next sync (116) hands it out. */
    private static void touch(JsonObject account, JsonObject follow) {
        follow.addProperty("client_info_seq", 1 + max(account.getAsJsonArray("follows"), "client_info_seq"));
    }

    private static void fans(Store store, JsonObject account, String key, int page, int pageCount, BackendStub.Call call,
                             String allCount, String count, String listKey) throws BackendStub.Failure {
        synchronized (store) {
            JsonArray list = new JsonArray();
            JsonArray clients = account.getAsJsonArray(key);
            page = Math.max(1, page);
            pageCount = Math.max(1, pageCount);
            for (int i = (page - 1) * pageCount; i < Math.min(page * pageCount, clients.size()); i++) {
                int clientId = clients.get(i).getAsInt();
                JsonObject patient = family(store, clientId).get(0);
                JsonObject row = new JsonObject();
                row.addProperty("client_id", clientId);
                row.add("friend_name", patient.get("patient_name"));
                row.add("friend_headUrl", patient.get("patient_head_url"));
                row.addProperty("vip_type", 0);
                row.addProperty("is_scan_user", isScanUser(account, patient));
                list.add(row);
            }
            reply(call, allCount, clients.size(), count, list.size(), listKey, list);
        }
    }

    /** A plain square picture standing in for the doctor's QR code: a pattern drawn from the doctor id. */
    private static byte[] qrImage(long doctorId) {
        // The picture is a 21 by 21 grid of 10-pixel cells, each filled black or left white by a
        // Random seeded with the doctor id, so the same doctor always gets the same 210 by 210
        // PNG; unlike a real QR code it has no finder patterns and encodes nothing, so a scanner
        // cannot read it.
        int cells = 21, size = 10;
        BufferedImage image = new BufferedImage(cells * size, cells * size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        Random random = new Random(doctorId);
        for (int y = 0; y < cells; y++) {
            for (int x = 0; x < cells; x++) {
                if (random.nextBoolean()) {
                    g.fillRect(x * size, y * size, size, size);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
