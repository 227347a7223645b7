package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * Backend stand-in, part of BackendStub: the quick consultation, on the store layout described in
 * Consults. It answers the reception (92 accept a queued sheet, 97 end a sheet or acknowledge its
 * cancel; the doctor's receipt of the offline notice, 96, is in Online), the chat (87 send a message, 82 report and
 * so block the user, whose sheet then takes no more messages), the evaluation of the user (83)
 * and the case record (168), and keeps the sheets' clocks for the quick list (91). Besides the
 * layout in Consults:
 *   quick_queue    entries also hold queued_at (ms): count_down_duration is the seconds left then
 *   quick_records  accepted sheets also hold accepted_at (ms), and is_reported, evaluate_star
 *   quick_cancels  [{sheet_uuid, client_id, patient_id, cancel_type, create_time, location}]
 *   quick_service  also offline_type (1 a missed reception, 0 once the doctor has read it)
 */
class QuickConsults {
    static final int ERR_TIMEOUT = 1086;
    static final int ERR_BLOCKED = 1063;
    static final int ERR_ENDED = 1401;
    static final int ERR_EMPTY = 1402;
    static final int ERR_TOO_LONG = 1403;
    static final int ERR_BAD_VALUE = 1404;

    static void register(final BackendStub server) {
        final Store store = server.store;

        server.on(92, call -> {
            JsonObject account = server.account(call);
            String uuid = call.request.getString("sheet_uuid");
            synchronized (store) {
                JsonObject queued = Consults.require(account, "quick_queue", "sheet_uuid", uuid);
                refresh(account);
                if (Consults.find(account, "quick_queue", "sheet_uuid", uuid) == null) {
                    throw new BackendStub.Failure(ERR_TIMEOUT, "接诊超时");
                }
                Consults.array(account, "quick_queue").remove(queued);
                JsonObject record = queued.deepCopy();
                record.remove("queued_at");
                record.remove("count_down_duration");
                record.addProperty("record_state", 0);
                record.addProperty("create_time", time());
                record.addProperty("is_paid", 1);
                record.addProperty("is_evaluated", 0);
                record.addProperty("current_order_duration", 0);
                record.addProperty("case_desc", "");
                record.addProperty("accepted_at", System.currentTimeMillis());
                if (!account.has("quick_records")) {
                    account.add("quick_records", new JsonArray());
                }
                account.getAsJsonArray("quick_records").add(record);
            }
        });

        server.on(97, call -> {
            JsonObject account = server.account(call);
            String uuid = call.request.getString("sheet_uuid");
            synchronized (store) {
                JsonObject cancelled = Consults.find(account, "quick_cancels", "sheet_uuid", uuid);
                if (cancelled != null) {
                    Consults.array(account, "quick_cancels").remove(cancelled);
                } else {
                    Consults.require(account, "quick_records", "sheet_uuid", uuid).addProperty("record_state", 1);
                }
            }
        });

        server.on(87, call -> {
            JsonObject account = server.account(call);
            String uuid = call.request.getString("sheet_uuid");
            String content = call.request.getString("msg_content");
            JsonObject message = new JsonObject();
            synchronized (store) {
                refresh(account);
                JsonObject record = Consults.require(account, "quick_records", "sheet_uuid", uuid);
                if (record.get("record_state").getAsInt() != 0) {
                    throw new BackendStub.Failure(ERR_ENDED, "本次咨询已结束");
                }
                if (record.has("is_reported")) {
                    throw new BackendStub.Failure(ERR_BLOCKED, "用户已被拉黑");
                }
                if (content == null || content.trim().isEmpty()) {
                    throw new BackendStub.Failure(ERR_EMPTY, "不能发送空白消息");
                }
                long msgId = 0;
                for (JsonElement e : Consults.array(account, "quick_messages")) {
                    msgId = Math.max(msgId, e.getAsJsonObject().get("msg_id").getAsLong());
                }
                message.addProperty("msg_id", msgId + 1);
                message.addProperty("sheet_uuid", uuid);
                message.addProperty("msg_direct", 1);
                message.addProperty("msg_type", call.request.getInt("msg_type"));
                message.addProperty("msg_content", content);
                message.addProperty("create_time", time());
                message.addProperty("content_type", 0);
                if (call.request.hasKey("voice_duration")) {
                    message.addProperty("voice_duration", call.request.getLong("voice_duration"));
                }
                account.getAsJsonArray("quick_messages").add(message);
            }
            call.reply.putLong("msg_id", message.get("msg_id").getAsLong());
            call.reply.putString("create_time", message.get("create_time").getAsString());
        });

        server.on(82, call -> {
            JsonObject account = server.account(call);
            String uuid = call.request.getString("sheet_uuid");
            synchronized (store) {
                JsonObject record = Consults.require(account, "quick_records", "sheet_uuid", uuid);
                if (record.get("client_id").getAsLong() != call.request.getLong("client_id")) {
                    throw new BackendStub.Failure(Consults.ERR_NOT_FOUND, "记录不存在");
                }
                record.addProperty("is_reported", 1);
            }
            call.reply.putString("sheet_uuid", uuid);
        });

        server.on(83, call -> {
            JsonObject account = server.account(call);
            int star = call.request.getInt("evaluate_star");
            if (star < 1 || star > 5) {
                throw new BackendStub.Failure(ERR_BAD_VALUE, "请选择评分");
            }
            synchronized (store) {
                JsonObject record = Consults.require(account, "quick_records", "sheet_uuid", call.request.getString("sheet_uuid"));
                if (record.get("client_id").getAsLong() != call.request.getLong("client_id")) {
                    throw new BackendStub.Failure(Consults.ERR_NOT_FOUND, "记录不存在");
                }
                record.addProperty("record_state", 1);
                record.addProperty("is_evaluated", 1);
                record.addProperty("evaluate_star", String.valueOf(star));
            }
        });

        server.on(168, call -> {
            JsonObject account = server.account(call);
            String text = call.request.getString("case_desc");
            if (text == null || text.trim().isEmpty()) {
                throw new BackendStub.Failure(ERR_EMPTY, "病历内容不能为空");
            }
            if (text.length() > 500) {
                throw new BackendStub.Failure(ERR_TOO_LONG, "提交内容不能超过500字");
            }
            synchronized (store) {
                Consults.require(account, "quick_records", "sheet_uuid", call.request.getString("sheet_uuid")).addProperty("case_desc", text);
            }
        });
    }

    /**
     * Runs the sheets' clocks up to now (the caller holds the store): a queued sheet whose
     * countdown ran out leaves the queue and takes the doctor off the quick service (offline_type
     * 1, the missed reception); the others keep the seconds left. An accepted sheet counts its
     * served seconds and ends when they reach the service's duration_per_order.
     */
    static void refresh(JsonObject account) {
        long now = System.currentTimeMillis();
        JsonObject service = account.getAsJsonObject("quick_service");
        Iterator<JsonElement> queue = Consults.array(account, "quick_queue").iterator();
        while (queue.hasNext()) {
            JsonObject sheet = queue.next().getAsJsonObject();
            long queuedAt = sheet.has("queued_at") ? sheet.get("queued_at").getAsLong() : now;
            long passed = (now - queuedAt) / 1000;
            long left = sheet.get("count_down_duration").getAsLong() - passed;
            if (left <= 0 && service != null) {
                queue.remove();
                Online.close(service, "online_duration").addProperty("offline_type", 1);
                service.addProperty("is_emergency_open", 0);
            } else {
                sheet.addProperty("count_down_duration", left);
                sheet.addProperty("queued_at", queuedAt + passed * 1000);
            }
        }
        long perOrder = service != null && service.has("duration_per_order") ? service.get("duration_per_order").getAsLong() : 0;
        for (JsonElement e : Consults.array(account, "quick_records")) {
            JsonObject record = e.getAsJsonObject();
            if (record.has("accepted_at") && record.get("record_state").getAsInt() == 0) {
                long served = (now - record.get("accepted_at").getAsLong()) / 1000;
                record.addProperty("current_order_duration", Math.min(served, perOrder));
                if (perOrder > 0 && served >= perOrder) {
                    record.addProperty("record_state", 1);
                }
            }
        }
    }

    private static String time() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
