package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Backend stand-in: the home screen and the studio. Protocol: the doctor's status value (104,
 * from the account's "status_values" by status_type). HTTP: the unread system messages
 * (checkDoctorSystemMsg, the account's "system_msgs" with is_read 0), the studio banner
 * (university_doctor_article_topic_list) and config (get_config) from the "studio" section, and
 * the encyclopedia red dot (is_red_dot: an article of the "encyclopedia" section newer than the
 * max_time the app has seen).
 */
class Home {

    static void register(final BackendStub server) {
        final Store store = server.store;

        server.on(104, call -> {
            JsonObject values = server.account(call).getAsJsonObject("status_values");
            String type = String.valueOf(call.request.getInt("status_type"));
            synchronized (store) {
                call.reply.putInt("status_value", values != null && values.has(type) ? values.get(type).getAsInt() : 0);
            }
        });

        server.onHttp("/p/app_doctor/doctor_info/checkDoctorSystemMsg", call -> {
            JsonObject account = null;
            try {
                account = store.accountByUin(Integer.parseInt(call.params.get("doctor_id")));
            } catch (NumberFormatException e) {
                // no or a bad doctor_id: no such doctor
            }
            if (account == null) {
                throw new BackendStub.Failure(BackendStub.ERR_NO_USER, "用户不存在");
            }
            int unread = 0;
            synchronized (store) {
                JsonArray messages = account.getAsJsonArray("system_msgs");
                for (JsonElement e : messages == null ? new JsonArray() : messages) {
                    unread += e.getAsJsonObject().get("is_read").getAsInt() == 0 ? 1 : 0;
                }
            }
            call.result.addProperty("unread_msg_count", String.valueOf(unread));
        });

        server.onHttp("/p/app_client/article_topic/university_doctor_article_topic_list", call -> {
            synchronized (store) {
                call.result.add("list", store.section("studio").getAsJsonArray("university_banners").deepCopy());
            }
        });

        server.onHttp("/p/app_doctor/doctor_info/get_config", call -> {
            synchronized (store) {
                for (Map.Entry<String, JsonElement> e : store.section("studio").getAsJsonObject("config").entrySet()) {
                    call.result.add(e.getKey(), e.getValue().deepCopy());
                }
            }
        });

        server.onHttp("/p/app_doctor/doctor_article/is_red_dot", call -> {
            server.account(call);
            String seen = call.params.getOrDefault("max_time", "");
            String newest = "";
            synchronized (store) {
                JsonObject encyclopedia = store.section("encyclopedia");
                JsonArray articles = encyclopedia == null ? null : encyclopedia.getAsJsonArray("articles");
                for (JsonElement e : articles == null ? new JsonArray() : articles) {
                    String time = e.getAsJsonObject().get("create_time").getAsString();
                    newest = time.compareTo(newest) > 0 ? time : newest;
                }
            }
            call.result.addProperty("is_red_dot", newest.compareTo(seen) > 0 ? 1 : 0);
            call.result.addProperty("max_time", newest);
        });
    }
}
