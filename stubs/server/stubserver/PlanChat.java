package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Backend stand-in, part of BackendStub: the follow-up plans (随访). It answers a patient's plan
 * list (171), a new plan on a date (169), a plan's removal (170), a follow-up started now with a
 * question and a price (172; the plan record's state is 2 while it runs; noticed with 452) and the
 * doctor's message in a running follow-up (177, returning the patient's messages since the
 * doctor's last one). The plan record itself (176) and the sync (175, 173, 174) are in Consults.
 * answer() is the patient's side: a reply to the running follow-up, noticed to the doctor with
 * 452; the third ends it.
 *
 * Store layout, beside Consults' plan_records and plan_messages in the account:
 *   plans [{plan_id, client_id, plan_time "yyyy-MM-dd HH:mm", record_info (the app's JSON text)}]
 * and a plan record keeps plan_price and answers (the patient's replies to its follow-up).
 */
public class PlanChat {
    static final int ERR_CONTENT = 1101;
    static final int ERR_ENDED = 1102;
    static final int MAX_ANSWERS = 3;

    static void register(final BackendStub server) {
        final Store store = server.store;

        server.on(171, call -> {
            JsonObject account = server.account(call);
            long clientId = call.request.getLong("client_id");
            JsonArray list = new JsonArray();
            synchronized (store) {
                JsonObject patient = patient(store, clientId);
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
                for (JsonElement e : Consults.array(account, "plans")) {
                    JsonObject plan = e.getAsJsonObject();
                    if (plan.get("client_id").getAsLong() == clientId) {
                        JsonObject row = plan.deepCopy();
                        row.add("plan_user_name", patient.get("patient_name"));
                        row.addProperty("is_time_out", plan.get("plan_time").getAsString().compareTo(now) < 0 ? 1 : 0);
                        list.add(row);
                    }
                }
            }
            Consults.reply(call, "plan_cnt", "plan_list", list);
        });

        server.on(169, call -> {
            JsonObject account = server.account(call);
            long clientId = call.request.getLong("client_id");
            String time = call.request.getString("plan_time");
            if (time == null || !time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) {
                throw new BackendStub.Failure(ERR_CONTENT, "请选择随访时间");
            }
            synchronized (store) {
                patient(store, clientId);
                int id = 6001;
                for (JsonElement e : list(account, "plans")) {
                    id = Math.max(id, e.getAsJsonObject().get("plan_id").getAsInt() + 1);
                }
                JsonObject plan = new JsonObject();
                plan.addProperty("plan_id", id);
                plan.addProperty("client_id", clientId);
                plan.addProperty("plan_time", time);
                plan.addProperty("record_info", call.request.getString("record_info"));
                list(account, "plans").add(plan);
                countPlans(account, clientId, 1);
                call.reply.putInt("plan_id", id);
            }
        });

        server.on(170, call -> {
            JsonObject account = server.account(call);
            long clientId = call.request.getLong("client_id");
            synchronized (store) {
                if (!removePlan(account, clientId, call.request.getLong("plan_id"))) {
                    throw new BackendStub.Failure(Consults.ERR_NOT_FOUND, "随访计划不存在");
                }
            }
        });

        server.on(172, call -> {
            JsonObject account = server.account(call);
            long clientId = call.request.getLong("client_id");
            String question = call.request.getString("plan_content");
            if (question == null || question.trim().isEmpty() || question.length() > 200) {
                throw new BackendStub.Failure(ERR_CONTENT, "随访问题不能为空，且不能超过200字");
            }
            synchronized (store) {
                JsonObject patient = patient(store, clientId);
                JsonObject record = Consults.find(account, "plan_records", "client_id", String.valueOf(clientId));
                if (record == null) {
                    record = new JsonObject();
                    record.addProperty("client_id", clientId);
                    record.add("patient_id", patient.get("patient_id"));
                    record.addProperty("plan_count", 0);
                    list(account, "plan_records").add(record);
                }
                // a follow-up started from a planned one carries its id: that plan is done
                removePlan(account, clientId, call.request.getLong("plan_id"));
                record.addProperty("record_state", 2);
                record.addProperty("plan_price", call.request.getInt("plan_price"));
                record.addProperty("answers", 0);
                addMessage(account, record, 1, text(question));
            }
            // the doctor's devices sync the new follow-up
            server.push(call.uin, 452, new JsonObject());
        });

        server.on(177, call -> {
            JsonObject account = server.account(call);
            long clientId = call.request.getLong("client_id");
            String content = call.request.getString("msg_content");
            if (content == null || content.isEmpty()) {
                throw new BackendStub.Failure(ERR_CONTENT, "不能发送空白消息");
            }
            JsonObject fields = new JsonObject();
            synchronized (store) {
                JsonObject record = Consults.require(account, "plan_records", "client_id", String.valueOf(clientId));
                if (record.get("record_state").getAsInt() != 2) {
                    throw new BackendStub.Failure(ERR_ENDED, "本次随访已结束");
                }
                JsonArray waiting = new JsonArray();
                for (JsonElement e : Consults.array(account, "plan_messages")) {
                    JsonObject msg = e.getAsJsonObject();
                    if (msg.get("client_id").getAsLong() == clientId) {
                        if (msg.get("msg_direct").getAsInt() == 1) {
                            waiting = new JsonArray();
                        } else {
                            waiting.add(msg.deepCopy());
                        }
                    }
                }
                JsonObject msg = addMessage(account, record, 1, content);
                fields.add("msg_id", msg.get("msg_id"));
                fields.add("create_time", msg.get("create_time"));
                fields.addProperty("msg_cnt", waiting.size());
                fields.add("msg_list", waiting);
            }
            BackendStub.put(call.reply, fields);
        });
    }

    /**
     * The patient's reply to the running follow-up of clientId, noticed to the doctor with 452.
     * False when none runs; the patient answers at most MAX_ANSWERS times, the last ends it.
     */
    public static boolean answer(BackendStub server, int uin, long clientId, String text) {
        synchronized (server.store) {
            JsonObject account = server.store.accountByUin(uin);
            JsonObject record = Consults.find(account, "plan_records", "client_id", String.valueOf(clientId));
            if (record == null || record.get("record_state").getAsInt() != 2) {
                return false;
            }
            int answers = record.get("answers").getAsInt() + 1;
            record.addProperty("answers", answers);
            if (answers == MAX_ANSWERS) {
                record.addProperty("record_state", 0);
            }
            addMessage(account, record, 2, text(text));
        }
        server.push(uin, 452, new JsonObject());
        return true;
    }

    /** Appends a plan message with the next msg_id and raises its record's record_last_rsp_time. */
    private static JsonObject addMessage(JsonObject account, JsonObject record, int direct, String content) {
        long id = 4001;
        for (JsonElement e : list(account, "plan_messages")) {
            id = Math.max(id, e.getAsJsonObject().get("msg_id").getAsLong() + 1);
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("msg_id", id);
        msg.add("client_id", record.get("client_id"));
        msg.addProperty("msg_direct", direct);
        msg.addProperty("msg_content", content);
        msg.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        list(account, "plan_messages").add(msg);
        raise(record);
        return msg;
    }

    /** A text message's content as the app's MsgContentParser reads it. */
    private static String text(String text) {
        JsonObject inner = new JsonObject();
        inner.addProperty("type", 1);
        inner.addProperty("text", text);
        JsonObject content = new JsonObject();
        content.addProperty("msg_type", 0);
        content.add("msg_content", inner);
        return content.toString();
    }

    private static boolean removePlan(JsonObject account, long clientId, long planId) {
        JsonArray plans = list(account, "plans");
        for (int i = 0; i < plans.size(); i++) {
            JsonObject plan = plans.get(i).getAsJsonObject();
            if (plan.get("plan_id").getAsLong() == planId && plan.get("client_id").getAsLong() == clientId) {
                plans.remove(i);
                countPlans(account, clientId, -1);
                return true;
            }
        }
        return false;
    }

    /** Changes the plan count of the patient's plan record, if there is one. */
    private static void countPlans(JsonObject account, long clientId, int change) {
        JsonObject record = Consults.find(account, "plan_records", "client_id", String.valueOf(clientId));
        if (record != null) {
            record.addProperty("plan_count", record.get("plan_count").getAsInt() + change);
            raise(record);
        }
    }

    private static void raise(JsonObject record) {
        long last = record.has("record_last_rsp_time") ? record.get("record_last_rsp_time").getAsLong() : 0;
        record.addProperty("record_last_rsp_time", Math.max(System.currentTimeMillis(), last + 1));
    }

    private static JsonObject patient(Store store, long clientId) throws BackendStub.Failure {
        JsonObject patient = Consults.patient(store, clientId);
        if (patient == null) {
            throw new BackendStub.Failure(Consults.ERR_NOT_FOUND, "患者不存在");
        }
        return patient;
    }

    private static JsonArray list(JsonObject account, String key) {
        if (!account.has(key)) {
            account.add(key, new JsonArray());
        }
        return account.getAsJsonArray(key);
    }
}
