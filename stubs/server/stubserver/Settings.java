package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

/**
 * Backend stand-in: what the web pages and the settings ask for. The pay token for the bill page
 * (451, kept in the account as pay_token), the doctor's home page address (get_doctor_detail),
 * the system messages of the account's system_msgs (getDoctorSystemMsg pages them 20 at a time
 * and marks them read, is_read 1, which clears the studio's red dot), and the manual update check
 * (28) against the data file's app_update.
 */
class Settings {
    static final int PAGE_SIZE = 20;

    static void register(final BackendStub server) {
        final Store store = server.store;
        final SecureRandom random = new SecureRandom();

        server.on(451, call -> {
            JsonObject account = server.account(call);
            String module = call.request.getString("visit_module");
            if (module == null || module.isEmpty()) {
                throw new BackendStub.Failure(BackendStub.ERR_COMMAND, "参数错误");
            }
            String token = String.format("%016x", random.nextLong());
            synchronized (store) {
                account.addProperty("pay_token", token);
            }
            call.reply.putString("token", token);
        });

        server.on(28, call -> {
            JsonObject update = store.section("app_update");
            long newest = AppInfo.version(update.get("newest_version").getAsString());
            JsonObject fields = new JsonObject();
            JsonArray list = new JsonArray();
            if (call.request.getLong("version_number") < newest) {
                JsonObject row = new JsonObject();
                row.addProperty("newest_version_no", newest);
                for (String key : new String[]{"version_wording", "version_detail", "update_url"}) {
                    row.add(key, update.get(key));
                }
                list.add(row);
            }
            fields.addProperty("version_cnt", list.size());
            fields.add("version_list", list);
            BackendStub.put(call.reply, fields);
        });

        server.onHttp("/p/app_doctor/doctor_info/get_doctor_detail", call -> {
            JsonObject account = doctor(store, call);
            call.result.addProperty("doctor_detail_url", server.baseUrl()
                    + "/p/webapp/app_doctor/doctor_detail.html?doctor_id=" + account.get("uin").getAsInt());
        });

        server.onHttp("/p/app_doctor/doctor_info/getDoctorSystemMsg", call -> {
            JsonObject account = doctor(store, call);
            String number = call.params.getOrDefault("page", "1");
            int page = number.matches("[1-9]\\d{0,5}") ? Integer.parseInt(number) : 1;
            JsonArray list = new JsonArray();
            synchronized (store) {
                JsonArray all = account.has("system_msgs") ? account.getAsJsonArray("system_msgs") : new JsonArray();
                for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
                    JsonObject msg = all.get(i).getAsJsonObject();
                    msg.addProperty("is_read", 1);
                    list.add(msg.deepCopy());
                }
            }
            call.result.add("system_msg_info_list", list);
        });
    }

    /** The account of the doctor_id (uin) parameter. */
    private static JsonObject doctor(Store store, BackendStub.HttpCall call) throws BackendStub.Failure {
        String id = call.params.get("doctor_id");
        JsonObject account = id == null || !id.matches("\\d+") ? null : store.accountByUin(Integer.parseInt(id));
        if (account == null) {
            throw new BackendStub.Failure(BackendStub.ERR_NO_USER, "医生不存在");
        }
        return account;
    }
}
