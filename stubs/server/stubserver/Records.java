package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Part of the backend stand-in: the consultation records of a patient and of the doctor, the
 * evaluations and the appeals. It answers a patient's consultations (113, for Patients.java), a
 * patient's history of one kind (117), the recent consultations (115), the evaluations (150), the
 * appeals (151), an appeal (414), the clearing of a red point (105) and the HTTP page of the appeal
 * rules (/p/webapp/rules/appeal_rule.html, from the top-level "appeal_rules" {title, text}).
 *
 * The records are those of Consults.java (quick_records, free_records, tel_records). The account's
 * "evaluations" are the patients' evaluations of them:
 *   [{type (1 quick, 2 free, 3 phone), sheet_uuid | sheet_id | call_id (its record), client_assess_id,
 *     score (x100), is_praise, rec_speed, medical_level, service_attitude, comment, tag_list (a JSON
 *     text), can_appeal, create_time, and once appealed: appeal_status (0 申诉中, 1 申诉成功, 2 驳回),
 *     appeal_time, optional_grounds_of_appeal, the objections (appeal_rec_speed, ...), reject_title,
 *     reject_reason}]
 * 84, 45, 101 and 120 hand a record out with its evaluation (evaluation()). The red points of the appeal
 * results are the bits of the account's status_values["0"] that 104 (Home.java) reads: bit 0 quick,
 * bit 1 free; 105 clears one.
 */
class Records {
    static final int ERR_NO_EVALUATION = 1501;
    static final int ERR_APPEALED = 1502;
    static final int ERR_NO_REASON = 1503;

    /** One kind of record: its list, id field, summary and time fields and its type numbers. */
    private static final class Kind {
        final String key;
        final String id;
        final String content;
        final String time;
        final int historyType;
        final int patientType;
        final int evaluationType;

        Kind(String key, String id, String content, String time, int historyType, int patientType, int evaluationType) {
            this.key = key;
            this.id = id;
            this.content = content;
            this.time = time;
            this.historyType = historyType;
            this.patientType = patientType;
            this.evaluationType = evaluationType;
        }
    }

    // 117/115 types: 1 free, 2 quick, 3 phone; 113: 0 quick, 1 free, 2 phone; 150/151: 1 quick, 2 free, 3 phone
    private static final Kind[] KINDS = {
            new Kind("quick_records", "sheet_uuid", "disease_desp", "create_time", 2, 0, 1),
            new Kind("free_records", "sheet_id", "msg_content", "create_time", 1, 1, 2),
            new Kind("tel_records", "call_id", "call_des", "caller_create_time", 3, 2, 3)};
    // 414 appeal_type: 0 free, 1 quick, 2 phone
    private static final int[] APPEAL_TYPES = {2, 1, 3};

    static void register(final BackendStub server) {
        final Store store = server.store;

        server.on(117, call -> {
            JsonObject account = server.account(call);
            long patientId = call.request.getLong("patient_id");
            int patientType = call.request.getInt("patient_type");
            int type = call.request.getInt("advisory_type");
            JsonArray list = new JsonArray();
            synchronized (store) {
                for (JsonObject row : consultations(store, account)) {
                    if (kind(row).historyType == type && row.get("consulter_id").getAsLong() == patientId
                            && row.get("patient_type").getAsInt() == patientType) {
                        list.add(advisory(row, type));
                    }
                }
            }
            page(call, "advisory_cnt", "advisory_list", list);
        });

        server.on(115, call -> {
            JsonObject account = server.account(call);
            JsonArray list = new JsonArray();
            synchronized (store) {
                for (JsonObject row : consultations(store, account)) {
                    if (row.get("client_id").getAsLong() == 0) {
                        continue; // a partner's caller, who has no patient page
                    }
                    JsonObject item = advisory(row, kind(row).historyType);
                    JsonObject patient = Patients.patient(store, row.get("consulter_id").getAsLong(), row.get("patient_type").getAsInt());
                    item.add("friend_client_id", row.get("client_id"));
                    item.add("patient_name", row.get("consulter_name"));
                    item.add("patient_avatar", row.get("consulter_avatar"));
                    item.add("patient_id", row.get("consulter_id"));
                    item.add("patient_type", row.get("patient_type"));
                    item.addProperty("focus_status", Patients.followed(account, patient) == null ? 0 : 1);
                    item.addProperty("vip_type", 0);
                    item.addProperty("is_scan_user", Patients.isScanUser(account, patient));
                    list.add(item);
                }
            }
            page(call, "advisory_cnt", "advisory_list", list);
        });

        server.on(150, call -> evaluations(server, call, false));

        server.on(151, call -> evaluations(server, call, true));

        server.on(414, call -> {
            JsonObject account = server.account(call);
            int appealType = call.request.getInt("appeal_type");
            int assessId = call.request.getInt("client_assess_id");
            synchronized (store) {
                JsonObject evaluation = null;
                for (JsonElement e : Consults.array(account, "evaluations")) {
                    JsonObject item = e.getAsJsonObject();
                    if (appealType >= 0 && appealType < APPEAL_TYPES.length && item.get("type").getAsInt() == APPEAL_TYPES[appealType]
                            && item.get("client_assess_id").getAsInt() == assessId) {
                        evaluation = item;
                    }
                }
                if (evaluation == null || evaluation.get("can_appeal").getAsInt() != 1) {
                    throw new BackendStub.Failure(ERR_NO_EVALUATION, "该评价不能申诉");
                }
                if (evaluation.has("appeal_status")) {
                    throw new BackendStub.Failure(ERR_APPEALED, "该评价已申诉");
                }
                String reason = call.request.getString("optional_grounds_of_appeal");
                if (reason == null || reason.trim().isEmpty()) {
                    throw new BackendStub.Failure(ERR_NO_REASON, "申诉原因不能为空");
                }
                evaluation.addProperty("appeal_status", 0);
                evaluation.addProperty("appeal_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                evaluation.addProperty("optional_grounds_of_appeal", reason);
                for (String objection : new String[]{"rec_speed", "medical_level", "service_attitude"}) {
                    evaluation.addProperty("appeal_" + objection, call.request.getInt(objection));
                }
                // the free sync (41) hands the record out again with its appeal state
                JsonObject record = record(account, evaluation);
                if (record != null && record.has("record_last_rsp_time")) {
                    record.addProperty("record_last_rsp_time", Math.max(System.currentTimeMillis(),
                            record.get("record_last_rsp_time").getAsLong() + 1));
                }
            }
        });

        server.on(105, call -> {
            JsonObject account = server.account(call);
            String type = String.valueOf(call.request.getInt("status_type"));
            int index = call.request.getInt("status_index");
            synchronized (store) {
                if (!account.has("status_values")) {
                    account.add("status_values", new JsonObject());
                }
                JsonObject values = account.getAsJsonObject("status_values");
                int value = values.has(type) ? values.get(type).getAsInt() : 0;
                // status_index n is bit n - 1
                values.addProperty(type, index > 0 && index <= 32 ? value & ~(1 << (index - 1)) : value);
            }
        });

        server.onHttp("/p/webapp/rules/appeal_rule.html", call -> {
            JsonObject rules = store.section("appeal_rules");
            call.raw = ("<html><head><meta charset=\"utf-8\"><title>" + rules.get("title").getAsString()
                    + "</title></head><body><h3>" + rules.get("title").getAsString() + "</h3><p>"
                    + rules.get("text").getAsString() + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            call.contentType = "text/html; charset=utf-8";
        });
    }

    /** A patient's consultations of every kind for the patient page (113), newest first. */
    static JsonArray advisories(Store store, JsonObject account, long patientId, int patientType) {
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonObject row : consultations(store, account)) {
                if (row.get("consulter_id").getAsLong() == patientId && row.get("patient_type").getAsInt() == patientType) {
                    JsonObject item = advisory(row, kind(row).patientType);
                    // a phone consultation with no description shows "no record" (type 4)
                    if (item.get("advisory_type").getAsInt() == 2 && item.get("advisory_content").getAsString().isEmpty()) {
                        item.addProperty("advisory_type", 4);
                    }
                    list.add(item);
                }
            }
        }
        return list;
    }

    /** Adds to fields the evaluation of a record (84, 41, 45, 101, 120), with doctor_appeal_state 1 once appealed. */
    static JsonObject evaluation(JsonObject account, JsonObject record, JsonObject fields) {
        for (Kind kind : KINDS) {
            for (JsonElement e : Consults.array(account, "evaluations")) {
                JsonObject item = e.getAsJsonObject();
                if (item.get("type").getAsInt() == kind.evaluationType && record.has(kind.id) && item.has(kind.id)
                        && item.get(kind.id).getAsString().equals(record.get(kind.id).getAsString())) {
                    for (String key : new String[]{"can_appeal", "comment", "is_praise", "rec_speed", "medical_level",
                            "service_attitude", "client_assess_id", "score", "tag_list", "reject_title", "reject_reason"}) {
                        if (item.has(key)) {
                            fields.add(key, item.get(key));
                        }
                    }
                    fields.addProperty("doctor_appeal_state", item.has("appeal_status") ? 1 : 0);
                    if (kind.evaluationType == 3) {
                        // a call (101, 120) reads appeal_state and the evaluation as a JSON text {score, tag_list}
                        fields.addProperty("appeal_state", item.has("appeal_status") ? 1 : 0);
                        fields.addProperty("evaluation", "{\"score\":" + item.get("score") + ",\"tag_list\":" + item.get("tag_list").getAsString() + "}");
                    }
                }
            }
        }
        return fields;
    }

    /** The evaluations (150) or the appealed ones (151) of the request's type, newest first, one page. */
    private static void evaluations(BackendStub server, BackendStub.Call call, boolean appealed) throws BackendStub.Failure {
        JsonObject account = server.account(call);
        int type = call.request.getInt("type");
        String time = appealed ? "appeal_time" : "create_time";
        List<JsonObject> rows = new ArrayList<>();
        synchronized (server.store) {
            for (JsonElement e : Consults.array(account, "evaluations")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject record = record(account, item);
                if (item.get("type").getAsInt() != type || record == null || appealed && !item.has("appeal_status")) {
                    continue;
                }
                Kind kind = KINDS[type - 1];
                JsonObject row = Consults.withPatient(server.store, record, "friend_id");
                JsonObject out = new JsonObject();
                out.addProperty("type", type);
                out.addProperty("sheet_id", kind.id.equals("sheet_uuid") ? 0 : record.get(kind.id).getAsLong());
                out.addProperty("sheet_uuid", kind.id.equals("sheet_uuid") ? record.get(kind.id).getAsString() : "");
                for (String key : new String[]{"friend_id", "friend_name", "friend_headUrl"}) {
                    out.add(key, row.get(key));
                }
                out.add("sheet_summary", record.get(kind.content));
                out.add("score", item.get("score"));
                out.addProperty("appeal_status", appealed ? item.get("appeal_status").getAsInt() : 0);
                out.add("create_time", item.get(time));
                rows.add(out);
            }
        }
        rows.sort(Comparator.comparing((JsonObject row) -> row.get("create_time").getAsString()).reversed());
        JsonArray list = new JsonArray();
        rows.forEach(list::add);
        page(call, appealed ? "appeal_cnt" : "evaluate_cnt", appealed ? "appeal_list" : "evaluate_list", list);
    }

    /** The record an evaluation is of, or null. */
    private static JsonObject record(JsonObject account, JsonObject evaluation) {
        Kind kind = KINDS[evaluation.get("type").getAsInt() - 1];
        return evaluation.has(kind.id) ? Consults.find(account, kind.key, kind.id, evaluation.get(kind.id).getAsString()) : null;
    }

    /** Every record of the quick, free and phone kinds with its patient (Consults.withPatient), newest first. */
    private static List<JsonObject> consultations(Store store, JsonObject account) {
        List<JsonObject> rows = new ArrayList<>();
        for (Kind kind : KINDS) {
            for (JsonElement e : Consults.array(account, kind.key)) {
                JsonObject row = Consults.withPatient(store, e.getAsJsonObject(), "friend_id");
                row.addProperty("kind", kind.key);
                row.addProperty("advisory_time", millis(row.get(kind.time).getAsString()));
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject row) -> row.get("advisory_time").getAsLong()).reversed());
        return rows;
    }

    private static Kind kind(JsonObject row) {
        for (Kind kind : KINDS) {
            if (kind.key.equals(row.get("kind").getAsString())) {
                return kind;
            }
        }
        throw new IllegalArgumentException(row.get("kind").getAsString());
    }

    /** A record as an advisory row: type, content, symptoms, time (ms), order_id and sheet_uuid. */
    private static JsonObject advisory(JsonObject row, int type) {
        Kind kind = kind(row);
        JsonObject item = new JsonObject();
        item.addProperty("advisory_type", type);
        item.addProperty("advisory_content", row.has(kind.content) ? row.get(kind.content).getAsString() : "");
        item.addProperty("advisory_symptoms", row.has("symp_list") ? row.get("symp_list").getAsString() : "");
        item.add("advisory_time", row.get("advisory_time"));
        item.addProperty("order_id", kind.id.equals("sheet_uuid") ? 0 : row.get(kind.id).getAsLong());
        item.addProperty("sheet_uuid", kind.id.equals("sheet_uuid") ? row.get(kind.id).getAsString() : "");
        return item;
    }

    /** Replies with the page (page_index from 1, page_count rows) of the list. */
    private static void page(BackendStub.Call call, String count, String name, JsonArray list) {
        int size = Math.max(1, call.request.getInt("page_count"));
        int from = Math.max(0, call.request.getInt("page_index") - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + size); i++) {
            page.add(list.get(i));
        }
        JsonObject fields = new JsonObject();
        fields.addProperty(count, page.size());
        fields.add(name, page);
        BackendStub.put(call.reply, fields);
    }

    private static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }
}
