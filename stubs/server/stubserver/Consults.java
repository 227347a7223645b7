package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Backend stand-in, part of BackendStub: the consultation sync of the background service. It
 * answers the quick list (91), quick messages (85 all, 86 one sheet), the quick sheets' evaluation
 * states (81) and one quick sheet (84); the open free records (41), one free record (45), free
 * messages (39 all, 154 one sheet); the phone service and its lists (101) and phone messages (121);
 * the plan records (175), one plan record (176) and plan messages (173 all, 174 one patient); a
 * patient's card for a notification (47); the subsidy rules' version (95), their address (75) and
 * their page (HTTP /p/subsidy_rules).
 *
 * Store layout. Each account holds the doctor's records and messages of each kind:
 *   quick_records  [{sheet_uuid, client_id, patient_id, record_state (0 going on, 1 ended), create_time,
 *                    is_paid, is_evaluated, disease_desp, case_desc, ...}]
 *   quick_queue    [{sheet_uuid, client_id, patient_id, count_down_duration}]  patients waiting for reception
 *   quick_service  {is_emergency_open, online_duration, total_duration, duration_per_order, online_deadline (Online.java)}
 *   quick_messages [{msg_id, sheet_uuid, msg_direct, msg_type, msg_content, create_time, content_type}]
 *   free_records   [{sheet_id, client_id, patient_id, record_state (0 open, 1 closed), create_time,
 *                    record_last_rsp_time, is_read, msg_content (the question), symp_list, pic_list, ...}]
 *   free_messages  [{msg_id, sheet_id, msg_direct, msg_type, msg_content, create_time, content_type}]
 *   tel_service    {server_status, total_duration, remain_duration, online_deadline (Online.java)}
 *   tel_records    [{call_id, client_id, patient_id, service_list (the 101 list it shows in:
 *                    waiting_service_list, in_service_list, complete_service_list, reservation_list),
 *                    order_status, phone_status, handle_status, caller_create_time, call_des, ...}]
 *   tel_messages   [{msg_id, call_id, msg_direct, msg_type, msg_content, create_time, content_type}]
 *   plan_records   [{client_id, patient_id, plan_count, record_state, record_last_rsp_time}]
 *   plan_messages  [{msg_id, client_id, msg_direct, create_time, msg_content: a JSON text
 *                    {"msg_type":0,"msg_content":{"type":1,"text":"..."}}}]
 * and the top level holds subsidy_rules {svr_version, title, text}. The records of 41, 45, 84 and 101 carry
 * their evaluation from the account's "evaluations" (Records.java).
 * client_id is one of the top-level "patients", patient_id that patient or one of its family (the
 * one consulted for); the handlers add the names and pictures from there. msg_direct is 1 from the
 * doctor and 2 from the patient; from_id and to_id are added from it. msg_type 1 is text. Each
 * kind's msg_id grows by one with each new message (quick 1xxx, free 2xxx, tel 3xxx, plan 4xxx),
 * times are "yyyy-MM-dd HH:mm:ss" and record_last_rsp_time is in ms: a sync asks for what is newer
 * than the last it holds, so a handler that adds a message or changes a record appends it with the
 * next msg_id or raises its record_last_rsp_time.
 */
class Consults {
    static final int ERR_NOT_FOUND = 1009;

    static void register(final BackendStub server) {
        final Store store = server.store;

        server.on(91, call -> {
            JsonObject account = server.account(call);
            JsonObject fields = new JsonObject();
            synchronized (store) {
                QuickConsults.refresh(account);
                Online.refresh(account);
                if (account.has("quick_service")) {
                    fields = account.getAsJsonObject("quick_service").deepCopy();
                }
                fields.add("response_list", withPatients(store, account, "quick_records", "friend_id"));
                fields.add("queue_list", withPatients(store, account, "quick_queue", "friend_id"));
                fields.add("cancel_list", withPatients(store, account, "quick_cancels", "friend_id"));
            }
            BackendStub.put(call.reply, fields);
        });

        server.on(85, call -> messages(server, call, "quick_messages", "quick_records", "sheet_uuid", null));

        server.on(86, call -> messages(server, call, "quick_messages", "quick_records", "sheet_uuid",
                call.request.getString("sheet_uuid")));

        server.on(81, call -> {
            JsonObject account = server.account(call);
            JsonArray list = new JsonArray();
            synchronized (store) {
                for (String uuid : call.request.getString("sheet_uuids").split(",")) {
                    JsonObject record = find(account, "quick_records", "sheet_uuid", uuid);
                    if (record != null) {
                        JsonObject row = new JsonObject();
                        row.addProperty("sheet_uuid", uuid);
                        row.addProperty("sheet_state", record.has("is_evaluated") ? record.get("is_evaluated").getAsInt() : 0);
                        list.add(row);
                    }
                }
            }
            reply(call, "response_cnt", "response_list", list);
        });

        server.on(84, call -> {
            JsonObject account = server.account(call);
            synchronized (store) {
                JsonObject record = require(account, "quick_records", "sheet_uuid", call.request.getString("sheet_uuid"));
                BackendStub.put(call.reply, Records.evaluation(account, record, withPatient(store, record, "friend_id")));
            }
        });

        server.on(41, call -> {
            JsonObject account = server.account(call);
            long after = call.request.getLong("record_last_rsp_time");
            // request_type 1: the open records only
            boolean open = call.request.getInt("request_type") == 1;
            JsonArray list = new JsonArray();
            synchronized (store) {
                for (JsonElement e : array(account, "free_records")) {
                    JsonObject record = e.getAsJsonObject();
                    if (record.get("record_last_rsp_time").getAsLong() > after
                            && (!open || record.get("record_state").getAsInt() == 0)) {
                        list.add(freeRecord(store, account, record));
                    }
                }
            }
            reply(call, "record_cnt", "record_list", list);
        });

        server.on(45, call -> {
            JsonObject account = server.account(call);
            synchronized (store) {
                JsonObject record = require(account, "free_records", "sheet_id", String.valueOf(call.request.getLong("sheet_id")));
                BackendStub.put(call.reply, freeRecord(store, account, record));
            }
        });

        server.on(39, call -> messages(server, call, "free_messages", "free_records", "sheet_id", null));

        server.on(154, call -> messages(server, call, "free_messages", "free_records", "sheet_id",
                String.valueOf(call.request.getLong("sheet_id"))));

        server.on(101, call -> {
            JsonObject account = server.account(call);
            JsonObject fields = new JsonObject();
            synchronized (store) {
                Online.refresh(account);
                if (account.has("tel_service")) {
                    fields = account.getAsJsonObject("tel_service").deepCopy();
                }
                for (String list : new String[]{"waiting_service_list", "in_service_list", "complete_service_list", "reservation_list"}) {
                    fields.add(list, new JsonArray());
                }
                for (JsonElement e : array(account, "tel_records")) {
                    JsonObject row = Records.evaluation(account, e.getAsJsonObject(), withPatient(store, e.getAsJsonObject(), "client_id"));
                    if (row.has("friend_name")) { // a partner's caller, with no patient here, keeps the call's own name
                        row.add("caller_nick_name", row.get("friend_name"));
                        row.add("caller_head_url", row.get("friend_headUrl"));
                    }
                    fields.getAsJsonArray(row.get("service_list").getAsString()).add(row);
                }
            }
            BackendStub.put(call.reply, fields);
        });

        server.on(121, call -> messages(server, call, "tel_messages", "tel_records", "call_id", null));

        server.on(175, call -> {
            JsonObject account = server.account(call);
            long after = call.request.getLong("record_last_rsp_time");
            JsonArray list = new JsonArray();
            synchronized (store) {
                for (JsonElement e : array(account, "plan_records")) {
                    if (e.getAsJsonObject().get("record_last_rsp_time").getAsLong() > after) {
                        list.add(planRecord(store, account, e.getAsJsonObject()));
                    }
                }
            }
            reply(call, "record_cnt", "record_list", list);
        });

        server.on(176, call -> {
            JsonObject account = server.account(call);
            synchronized (store) {
                JsonObject record = require(account, "plan_records", "client_id", String.valueOf(call.request.getLong("client_id")));
                BackendStub.put(call.reply, planRecord(store, account, record));
            }
        });

        server.on(173, call -> messages(server, call, "plan_messages", null, "client_id", null));

        server.on(174, call -> messages(server, call, "plan_messages", null, "client_id",
                String.valueOf(call.request.getLong("client_id"))));

        server.on(47, call -> {
            server.requireSession(call);
            JsonObject patient = patient(store, call.request.getLong("client_id"));
            if (patient == null) {
                throw new BackendStub.Failure(ERR_NOT_FOUND, "患者不存在");
            }
            JsonObject fields = new JsonObject();
            fields.add("client_id", patient.get("client_id"));
            fields.add("friend_name", patient.get("patient_name"));
            fields.add("friend_head_img", patient.get("patient_head_url"));
            fields.add("friend_type", patient.get("patient_type"));
            BackendStub.put(call.reply, fields);
        });

        server.on(95, call -> {
            server.requireSession(call);
            int version = store.section("subsidy_rules").get("svr_version").getAsInt();
            call.reply.putInt("is_change", version != call.request.getInt("url_version") ? 1 : 0);
            call.reply.putInt("svr_version", version);
        });

        server.on(75, call -> {
            server.requireSession(call);
            call.reply.putString("rules_url", server.baseUrl() + "/p/subsidy_rules");
        });

        server.onHttp("/p/subsidy_rules", call -> {
            JsonObject rules = store.section("subsidy_rules");
            call.raw = ("<html><head><meta charset=\"utf-8\"><title>" + rules.get("title").getAsString()
                    + "</title></head><body><h3>" + rules.get("title").getAsString() + "</h3><p>"
                    + rules.get("text").getAsString() + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            call.contentType = "text/html; charset=utf-8";
        });
    }

    /**
     * Replies with the messages of account[key] newer than the request's msg_id (only those whose
     * field is only, when given), each with from_id, to_id and its record's record_state.
     */
    private static void messages(BackendStub server, BackendStub.Call call, String key, String records,
                                 String field, String only) throws BackendStub.Failure {
        JsonObject account = server.account(call);
        long after = call.request.getLong("msg_id");
        long uin = account.get("uin").getAsLong();
        JsonArray list = new JsonArray();
        synchronized (server.store) {
            for (JsonElement e : array(account, key)) {
                JsonObject msg = e.getAsJsonObject();
                if (msg.get("msg_id").getAsLong() <= after || only != null && !only.equals(msg.get(field).getAsString())) {
                    continue;
                }
                JsonObject row = msg.deepCopy();
                if (records != null) {
                    JsonObject record = require(account, records, field, msg.get(field).getAsString());
                    long client = record.get("client_id").getAsLong();
                    boolean fromPatient = msg.get("msg_direct").getAsInt() == 2;
                    row.addProperty("from_id", fromPatient ? client : uin);
                    row.addProperty("to_id", fromPatient ? uin : client);
                    row.add("record_state", record.get("record_state"));
                }
                list.add(row);
            }
        }
        reply(call, "msg_cnt", "msg_list", list);
    }

    static void reply(BackendStub.Call call, String count, String name, JsonArray list) {
        JsonObject fields = new JsonObject();
        fields.addProperty(count, list.size());
        fields.add(name, list);
        BackendStub.put(call.reply, fields);
    }

    private static JsonObject freeRecord(Store store, JsonObject account, JsonObject record) {
        JsonObject row = withPatient(store, record, "from_id");
        row.add("to_id", account.get("uin"));
        return Records.evaluation(account, record, row);
    }

    /** A plan record with the last plan message of its patient. */
    private static JsonObject planRecord(Store store, JsonObject account, JsonObject record) {
        JsonObject row = withPatient(store, record, "client_id");
        for (JsonElement e : array(account, "plan_messages")) {
            JsonObject msg = e.getAsJsonObject();
            if (msg.get("client_id").equals(record.get("client_id"))) {
                row.add("msg_content", msg.get("msg_content"));
                row.add("msg_direct", msg.get("msg_direct"));
            }
        }
        return row;
    }

    private static JsonArray withPatients(Store store, JsonObject account, String key, String idField) {
        JsonArray list = new JsonArray();
        for (JsonElement e : array(account, key)) {
            list.add(withPatient(store, e.getAsJsonObject(), idField));
        }
        return list;
    }

    /**
     * A copy of the item with its patient (client_id) as the friend, under idField, friend_name and
     * friend_headUrl, and the one consulted for (patient_id) as the consulter.
     */
    static JsonObject withPatient(Store store, JsonObject item, String idField) {
        JsonObject row = item.deepCopy();
        JsonObject patient = patient(store, item.get("client_id").getAsLong());
        row.add(idField, item.get("client_id"));
        if (patient == null) {
            return row;
        }
        row.add("friend_name", patient.get("patient_name"));
        row.add("friend_headUrl", patient.get("patient_head_url"));
        JsonObject consulter = patient;
        String name = "patient_name";
        for (JsonElement e : patient.getAsJsonArray("family")) {
            if (e.getAsJsonObject().get("patient_id").equals(item.get("patient_id"))) {
                consulter = e.getAsJsonObject();
                name = "family_name";
            }
        }
        row.add("consulter_id", consulter.get("patient_id"));
        row.add("consulter_name", consulter.get(name));
        row.add("consulter_avatar", consulter.get(name.replace("name", "head_url")));
        row.add("consulter_type", consulter.get("patient_type"));
        row.add("patient_type", consulter.get("patient_type"));
        if (consulter.has("patient_age")) {
            row.add("consulter_age", consulter.get("patient_age"));
            row.addProperty("consulter_gender", "男".equals(consulter.get("patient_sex").getAsString()) ? 1 : 2);
        }
        return row;
    }

    static JsonObject patient(Store store, long clientId) {
        for (JsonElement e : store.list("patients")) {
            if (e.getAsJsonObject().get("client_id").getAsLong() == clientId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonArray array(JsonObject account, String key) {
        JsonArray list = account.getAsJsonArray(key);
        return list == null ? new JsonArray() : list;
    }

    static JsonObject find(JsonObject account, String key, String field, String value) {
        for (JsonElement e : array(account, key)) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject require(JsonObject account, String key, String field, String value) throws BackendStub.Failure {
        JsonObject item = find(account, key, field, value);
        if (item == null) {
            throw new BackendStub.Failure(ERR_NOT_FOUND, "记录不存在");
        }
        return item;
    }
}
