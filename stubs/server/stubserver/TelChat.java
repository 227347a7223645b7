package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Backend stand-in, part of BackendStub: the phone consultation's screens. It answers the call id
 * a reservation became (107), a reservation (108), a call (120), a redial (133) and its outcome
 * (134), confirming a call done (158), cancelling it with a refund (159), a call's case record
 * (164) and the consultations of a call's patient (136).
 *
 * Store: the account's tel_records (see Consults); a call's evaluation is in the account's
 * evaluations (Records.java). A reservation is a row with service_list
 * "reservation_list", reservation_id, call_id 0, start_time (s), remain_duration and
 * estimated_duration (s); the call it becomes carries its reservation_id. A call's state is
 * order_status/phone_status (15/6: the call has ended, the doctor confirms it or cancels it) and
 * handle_status (0 going on, 1 done, 4 refunded with refund_reason and refund_money; either ends
 * the order: order_status 16). A redial sets redialing; the redial's outcome (134) clears it and,
 * as nobody answers a stand-in's phone, tells of the timeout. A confirmed or cancelled call moves
 * to the complete_service_list and the doctor gets notice 421, whose sync (101) brings the change
 * to the app.
 */
class TelChat {
    static final int ERR_STATE = 1301;
    static final int ERR_EMPTY = 1302;

    static void register(final BackendStub server) {
        final Store store = server.store;

        server.on(107, call -> {
            JsonObject account = server.account(call);
            long reservation = call.request.getLong("reservation_id");
            synchronized (store) {
                record(account, "reservation_id", reservation);
                long callId = 0;
                for (JsonElement e : Consults.array(account, "tel_records")) {
                    JsonObject row = e.getAsJsonObject();
                    if (row.has("reservation_id") && row.get("reservation_id").getAsLong() == reservation) {
                        callId = Math.max(callId, row.get("call_id").getAsLong());
                    }
                }
                call.reply.putLong("call_id", callId);
            }
        });

        server.on(108, call -> reply(server, call, "reservation_id"));

        server.on(120, call -> reply(server, call, "call_id"));

        server.on(133, call -> {
            synchronized (store) {
                JsonObject record = ended(record(server.account(call), "call_id", call.request.getLong("call_id")));
                record.addProperty("redialing", 1);
            }
            call.reply.putString("ret_msg", "正在重拨，请保持电话畅通");
        });

        server.on(134, call -> {
            synchronized (store) {
                JsonObject record = record(server.account(call), "call_id", call.request.getLong("call_id"));
                boolean unanswered = record.has("redialing") && record.remove("redialing").getAsInt() == 1;
                call.reply.putInt("is_prompt", unanswered ? 1 : 0);
                call.reply.putString("prompt_content", unanswered ? "用户未接听，本次重拨已超时" : "");
            }
        });

        server.on(158, call -> {
            JsonObject account = server.account(call);
            synchronized (store) {
                JsonObject record = ended(record(account, "call_id", call.request.getLong("call_id")));
                record.addProperty("handle_status", 1);
                record.addProperty("order_status", 16);
                record.addProperty("service_list", "complete_service_list");
            }
            call.reply.putString("ret_msg", "已确认服务完成");
            server.push(call.uin, 421, new JsonObject());
        });

        server.on(159, call -> {
            JsonObject account = server.account(call);
            synchronized (store) {
                JsonObject record = open(record(account, "call_id", call.request.getLong("call_id")));
                record.addProperty("handle_status", 4);
                record.addProperty("order_status", 16);
                record.addProperty("service_list", "complete_service_list");
                record.addProperty("refund_reason", "医生取消了本次服务，费用已返还给用户");
                record.add("refund_money", record.get("call_money"));
            }
            call.reply.putString("ret_msg", "已取消服务，费用将返还给用户");
            server.push(call.uin, 421, new JsonObject());
        });

        server.on(164, call -> {
            String text = call.request.getString("case_desc");
            if (text == null || text.trim().isEmpty()) {
                throw new BackendStub.Failure(ERR_EMPTY, "病历内容不能为空");
            }
            synchronized (store) {
                record(server.account(call), "call_id", call.request.getLong("call_id")).addProperty("case_desc", text);
            }
            call.reply.putString("ret_msg", "提交成功");
        });

        server.on(136, call -> {
            JsonObject account = server.account(call);
            long clientId = call.request.getLong("client_id");
            JsonObject fields = new JsonObject();
            JsonArray list = new JsonArray();
            synchronized (store) {
                JsonObject tel = record(account, "call_id", call.request.getLong("call_id"));
                JsonObject patient = Consults.patient(store, clientId);
                fields.addProperty("client_id", clientId);
                fields.add("client_name", patient != null ? patient.get("patient_name") : tel.get("caller_nick_name"));
                for (JsonElement e : Consults.array(account, "quick_records")) {
                    JsonObject row = e.getAsJsonObject();
                    if (clientId > 0 && row.get("client_id").getAsLong() == clientId) {
                        list.add(advisory(0, row.get("disease_desp"), row.get("create_time"), "sheet_uuid", row.get("sheet_uuid")));
                    }
                }
                for (JsonElement e : Consults.array(account, "free_records")) {
                    JsonObject row = e.getAsJsonObject();
                    if (clientId > 0 && row.get("client_id").getAsLong() == clientId) {
                        list.add(advisory(1, row.get("msg_content"), row.get("create_time"), "order_id", row.get("sheet_id")));
                    }
                }
                for (JsonElement e : Consults.array(account, "tel_records")) {
                    JsonObject row = e.getAsJsonObject();
                    if (row.get("call_id").getAsLong() > 0 && (row == tel || clientId > 0 && row.get("client_id").getAsLong() == clientId)) {
                        boolean described = row.has("call_des") && !row.get("call_des").getAsString().isEmpty();
                        list.add(advisory(described ? 2 : 4, row.get("call_des"), row.get("caller_create_time"), "order_id", row.get("call_id")));
                    }
                }
            }
            fields.add("advisory_list", list);
            BackendStub.put(call.reply, fields);
        });
    }

    /** Replies with the tel_records row whose field is the request's, with its patient and caller. */
    private static void reply(BackendStub server, BackendStub.Call call, String field) throws BackendStub.Failure {
        JsonObject account = server.account(call);
        synchronized (server.store) {
            JsonObject row = Consults.withPatient(server.store, record(account, field, call.request.getLong(field)), "client_id");
            if (row.has("friend_name")) { // a partner's caller, with no patient here, keeps the call's own name
                row.add("caller_nick_name", row.get("friend_name"));
                row.add("caller_head_url", row.get("friend_headUrl"));
            }
            BackendStub.put(call.reply, Records.evaluation(account, row, row));
        }
    }

    /** The tel_records row whose field (call_id or reservation_id) is id. */
    private static JsonObject record(JsonObject account, String field, long id) throws BackendStub.Failure {
        for (JsonElement e : Consults.array(account, "tel_records")) {
            JsonObject row = e.getAsJsonObject();
            boolean reservation = "reservation_list".equals(row.get("service_list").getAsString());
            if (id > 0 && row.has(field) && row.get(field).getAsLong() == id && reservation == field.equals("reservation_id")) {
                return row;
            }
        }
        throw new BackendStub.Failure(Consults.ERR_NOT_FOUND, "记录不存在");
    }

    /** The call, if the doctor has not handled it yet. */
    private static JsonObject open(JsonObject record) throws BackendStub.Failure {
        if (record.get("handle_status").getAsInt() != 0) {
            throw new BackendStub.Failure(ERR_STATE, "本次服务已处理");
        }
        return record;
    }

    /** The call, if it has ended (order 15, phone 6) and waits for the doctor. */
    private static JsonObject ended(JsonObject record) throws BackendStub.Failure {
        if (open(record).get("order_status").getAsInt() != 15 || record.get("phone_status").getAsInt() != 6) {
            throw new BackendStub.Failure(ERR_STATE, "通话尚未结束");
        }
        return record;
    }

    /** One row of the advisory list: its type (0 quick, 1 free, 2 phone, 4 phone without a description), text, time (ms) and id. */
    private static JsonObject advisory(int type, JsonElement content, JsonElement time, String idName, JsonElement id) {
        JsonObject row = new JsonObject();
        row.addProperty("advisory_type", type);
        row.add(idName, id);
        row.add("advisory_content", content);
        try {
            row.addProperty("advisory_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time.getAsString()).getTime());
        } catch (ParseException e) {
            row.addProperty("advisory_time", 0);
        }
        return row;
    }
}
