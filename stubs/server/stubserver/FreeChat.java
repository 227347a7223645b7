package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Part of the backend stand-in: the free (image-text / 义诊) chat, on the store layout described
 * in Consults. Protocol: a doctor's message or advice document (38), a message withdrawn (178),
 * the patient's follow-up question state (165), the sheet read (64), the patient blacklisted and
 * the sheet closed (57), extra questions given (179), a referral (106). HTTP: the departments
 * (get_department_list) and a department's doctors (doctorListInDep), from the top-level
 * "departments". A free record also holds the question state (total_count, left_count,
 * is_new_user_version, add_reply_count, answer_reply_status, client_support_reply) and, once
 * referred, its referral_info; the account's free_blacklist holds the blacklisted client ids.
 * A referral ends the chat with a system message (msg_type 7, content_type 13, which closes the
 * record on the app), announced to the doctor by a 401 notice.
 */
class FreeChat {
    static final int ERR_CLOSED = 1201;
    static final int ERR_BAD_VALUE = 1202;

    static void register(final BackendStub server) {
        final Store store = server.store;

        server.on(38, call -> {
            JsonObject account = server.account(call);
            int type = call.request.getInt("msg_type");
            String content = call.request.getString("msg_content");
            int recordType = call.request.getInt("record_type");
            JsonObject reply = new JsonObject();
            synchronized (store) {
                JsonObject record = open(account, call.request.getLong("sheet_id"));
                if (recordType == 4) {
                    // the advice document: analysis, advice and their voices go to the record
                    for (String field : new String[]{"doctor_analysis", "doctor_advice", "feedback_resource"}) {
                        record.addProperty(field, call.request.getString(field));
                    }
                    changed(record);
                } else {
                    if (content == null || content.trim().isEmpty()) {
                        throw new BackendStub.Failure(ERR_BAD_VALUE, "不能发送空白消息");
                    }
                    JsonObject msg = message(account, record, 1, type, content, 0);
                    if (type == 3) {
                        msg.addProperty("voice_duration", call.request.getLong("voice_duration"));
                    }
                    reply.add("msg_id", msg.get("msg_id"));
                }
            }
            reply.addProperty("create_time", now());
            reply.addProperty("msg_cnt", 0);
            reply.add("msg_list", new JsonArray());
            BackendStub.put(call.reply, reply);
        });

        server.on(178, call -> {
            JsonObject account = server.account(call);
            long sheetId = call.request.getLong("sheet_id");
            long msgId = call.request.getInt("msg_id");
            synchronized (store) {
                for (JsonElement e : account.getAsJsonArray("free_messages")) {
                    JsonObject msg = e.getAsJsonObject();
                    if (msg.get("msg_id").getAsLong() == msgId && msg.get("sheet_id").getAsLong() == sheetId
                            && msg.get("msg_direct").getAsInt() == 1) {
                        msg.addProperty("is_withdraw", 1);
                        return;
                    }
                }
            }
            throw new BackendStub.Failure(Consults.ERR_NOT_FOUND, "消息不存在");
        });

        server.on(165, call -> {
            JsonObject account = server.account(call);
            synchronized (store) {
                JsonObject record = record(account, call.request.getLong("sheet_id"));
                for (String field : new String[]{"left_count", "total_count", "is_new_user_version", "add_reply_count",
                        "answer_reply_status", "client_support_reply"}) {
                    call.reply.putInt(field, record.has(field) ? record.get(field).getAsInt() : 0);
                }
            }
        });

        server.on(64, call -> {
            JsonObject account = server.account(call);
            long sheetId = call.request.getLong("sheet_id");
            int read = call.request.getInt("is_read");
            synchronized (store) {
                JsonObject record = record(account, sheetId);
                record.addProperty("is_read", read);
                changed(record);
            }
            call.reply.putLong("sheet_id", sheetId);
            call.reply.putInt("is_read", read);
        });

        server.on(57, call -> {
            JsonObject account = server.account(call);
            long sheetId = call.request.getLong("sheet_id");
            synchronized (store) {
                JsonObject record = record(account, sheetId);
                if (!account.has("free_blacklist")) {
                    account.add("free_blacklist", new JsonArray());
                }
                JsonArray blacklist = account.getAsJsonArray("free_blacklist");
                if (!blacklist.contains(record.get("client_id"))) {
                    blacklist.add(record.get("client_id"));
                }
                record.addProperty("record_state", 1);
                changed(record);
            }
            call.reply.putLong("sheet_id", sheetId);
        });

        server.on(179, call -> {
            JsonObject account = server.account(call);
            int count = call.request.getInt("add_reply_count");
            if (count < 1 || count > 3) {
                throw new BackendStub.Failure(ERR_BAD_VALUE, "只能赠送1到3次追问");
            }
            synchronized (store) {
                JsonObject record = open(account, call.request.getLong("sheet_id"));
                if (!record.has("client_support_reply") || record.get("client_support_reply").getAsInt() == 0) {
                    throw new BackendStub.Failure(ERR_BAD_VALUE, "用户版本不支持");
                }
                if (record.has("add_reply_count") && record.get("add_reply_count").getAsInt() > 0) {
                    throw new BackendStub.Failure(ERR_BAD_VALUE, "医生已经赠送过");
                }
                record.addProperty("add_reply_count", count);
                record.addProperty("left_count", (record.has("left_count") ? record.get("left_count").getAsInt() : 0) + count);
                changed(record);
            }
        });

        server.on(106, call -> {
            JsonObject account = server.account(call);
            String depId = String.valueOf(call.request.getInt("dep_id"));
            int doctorId = call.request.getInt("doctor_id");
            JsonObject notice = new JsonObject();
            synchronized (store) {
                JsonObject department = department(store, depId);
                String text = "医生已为您转诊至“" + department.get("department_name").getAsString() + "”";
                if (doctorId != 0) {
                    JsonObject doctor = null;
                    for (JsonElement e : department.getAsJsonArray("doctors")) {
                        if (e.getAsJsonObject().get("doctor_id").getAsString().equals(String.valueOf(doctorId))) {
                            doctor = e.getAsJsonObject();
                        }
                    }
                    if (doctor == null || doctor.get("today_is_full").getAsInt() == 1) {
                        throw new BackendStub.Failure(ERR_BAD_VALUE, doctor == null ? "医生不存在" : "该医生今日已满单");
                    }
                    text += "“" + doctor.get("user_name").getAsString() + "医生”";
                }
                JsonObject record = open(account, call.request.getLong("sheet_id"));
                JsonObject referral = new JsonObject();
                referral.addProperty("status", "1");
                referral.add("dep_name", department.get("department_name"));
                referral.addProperty("dep_id", depId);
                record.addProperty("referral_info", referral.toString());
                record.addProperty("record_state", 1);
                changed(record);
                JsonObject msg = message(account, record, 2, 7, text, 13);
                notice.add("friend_id", record.get("client_id"));
                notice.add("msg_id", msg.get("msg_id"));
                notice.addProperty("online_notice", text);
                notice.add("create_time", msg.get("create_time"));
            }
            server.push(call.uin, 401, notice);
        });

        server.onHttp("/p/app_doctor/doctor_info/get_department_list", call -> {
            synchronized (store) {
                for (String side : new String[]{"departmrnt_baby", "departmrnt_mother"}) {
                    JsonArray list = new JsonArray();
                    for (JsonElement e : store.section("departments").getAsJsonArray(side)) {
                        JsonObject department = e.getAsJsonObject().deepCopy();
                        department.remove("doctors");
                        list.add(department);
                    }
                    call.result.add(side, list);
                }
            }
        });

        server.onHttp("/p/app_doctor/doctor_info/doctorListInDep", call -> {
            int page;
            int size;
            try {
                page = Integer.parseInt(call.params.get("page_index"));
                size = Integer.parseInt(call.params.get("page_size"));
            } catch (NumberFormatException e) {
                throw new BackendStub.Failure(ERR_BAD_VALUE, "参数错误");
            }
            JsonArray list = new JsonArray();
            synchronized (store) {
                JsonArray doctors = department(store, call.params.get("department_id")).getAsJsonArray("doctors");
                for (int i = Math.max(0, (page - 1) * size); i < Math.min(doctors.size(), page * size); i++) {
                    list.add(doctors.get(i));
                }
            }
            call.result.add("list", list);
        });
    }

    private static JsonObject record(JsonObject account, long sheetId) throws BackendStub.Failure {
        for (JsonElement e : account.getAsJsonArray("free_records")) {
            if (e.getAsJsonObject().get("sheet_id").getAsLong() == sheetId) {
                return e.getAsJsonObject();
            }
        }
        throw new BackendStub.Failure(Consults.ERR_NOT_FOUND, "记录不存在");
    }

    /** The record, which must still be open. */
    private static JsonObject open(JsonObject account, long sheetId) throws BackendStub.Failure {
        JsonObject record = record(account, sheetId);
        if (record.get("record_state").getAsInt() != 0) {
            throw new BackendStub.Failure(ERR_CLOSED, "该问诊已结束");
        }
        return record;
    }

    private static JsonObject department(Store store, String id) throws BackendStub.Failure {
        for (String side : new String[]{"departmrnt_baby", "departmrnt_mother"}) {
            for (JsonElement e : store.section("departments").getAsJsonArray(side)) {
                if (e.getAsJsonObject().get("department_id").getAsString().equals(id)) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new BackendStub.Failure(Consults.ERR_NOT_FOUND, "科室不存在");
    }

    /** Appends a message of the record with the next free msg_id. */
    private static JsonObject message(JsonObject account, JsonObject record, int direct, int type, String content, int contentType) {
        JsonArray messages = account.getAsJsonArray("free_messages");
        long last = 2000;
        for (JsonElement e : messages) {
            last = Math.max(last, e.getAsJsonObject().get("msg_id").getAsLong());
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("msg_id", last + 1);
        msg.add("sheet_id", record.get("sheet_id"));
        msg.addProperty("msg_direct", direct);
        msg.addProperty("msg_type", type);
        msg.addProperty("msg_content", content);
        msg.addProperty("create_time", now());
        msg.addProperty("content_type", contentType);
        messages.add(msg);
        return msg;
    }

    private static void changed(JsonObject record) {
        record.addProperty("record_last_rsp_time", System.currentTimeMillis());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
