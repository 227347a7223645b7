package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.Map;

/**
 * Part of the backend stand-in: the doctor's service settings, kept in the account's
 * free_consult, ask_count and fix_price objects. Free consultation: its config (111), its switch
 * from tomorrow on (110), its daily count and price (137). Fixed prices: the lists and the chosen
 * prices (166), the save (167). The daily count over HTTP: get_ask_max_count and
 * update_ask_max_count.
 */
class ServiceSettings {
    static final int ERR_OUT_OF_RANGE = 1801;
    static final int ERR_NO_FIX_PRICE = 1802;

    static void register(final BackendStub server) {
        final Store store = server.store;

        server.on(111, call -> {
            JsonObject account = server.account(call);
            synchronized (store) {
                BackendStub.put(call.reply, account.getAsJsonObject("free_consult"));
            }
        });

        server.on(110, call -> {
            JsonObject free = server.account(call).getAsJsonObject("free_consult");
            int on = call.request.getInt("imgtxt_switch");
            if (on != 0 && on != 1) {
                throw new BackendStub.Failure(ERR_OUT_OF_RANGE, "义诊开关只能是开或关");
            }
            synchronized (store) {
                free.addProperty("imgtxt_switch", on);
            }
            call.reply.putString("ret_msg", on == 1 ? "义诊将从明天起开启" : "义诊将从明天起关闭");
        });

        server.on(137, call -> {
            JsonObject free = server.account(call).getAsJsonObject("free_consult");
            int count = call.request.getInt("count");
            int price = call.request.getInt("price");
            synchronized (store) {
                int min = free.get("conf_min_count").getAsInt();
                int max = free.get("conf_max_count").getAsInt();
                if (count < min || count > max) {
                    throw new BackendStub.Failure(ERR_OUT_OF_RANGE, "不得少于" + min + "单，不得超过" + max + "单");
                }
                if (!Arrays.asList(free.get("conf_price_list").getAsString().split(",")).contains(String.valueOf(price))) {
                    throw new BackendStub.Failure(ERR_OUT_OF_RANGE, "价格不在可选范围内");
                }
                free.addProperty("seted_count", count);
                free.addProperty("seted_price", price);
            }
        });

        server.on(166, call -> {
            JsonObject prices;
            synchronized (store) {
                prices = fixPrice(server.account(call)).deepCopy();
            }
            call.reply.putString("tip", prices.remove("tip").getAsString());
            call.reply.putString("list_json", prices.toString());
        });

        server.on(167, call -> {
            JsonObject account = server.account(call);
            int leave = call.request.getInt("set_leave_price");
            int quick = call.request.getInt("set_quick_price");
            synchronized (store) {
                JsonObject prices = fixPrice(account);
                if (!prices.getAsJsonArray("leave_price_list").contains(new JsonPrimitive(leave))
                        || !prices.getAsJsonArray("quick_price_list").contains(new JsonPrimitive(quick))) {
                    throw new BackendStub.Failure(ERR_OUT_OF_RANGE, "价格不在可选范围内");
                }
                prices.addProperty("leave_select_price", leave);
                prices.addProperty("quick_select_price", quick);
            }
        });

        server.onHttp("/p/app_doctor/doctor_info/get_ask_max_count", call -> {
            JsonObject ask = server.account(call).getAsJsonObject("ask_count");
            synchronized (store) {
                for (Map.Entry<String, JsonElement> e : ask.entrySet()) {
                    call.result.add(e.getKey(), e.getValue().deepCopy());
                }
            }
        });

        server.onHttp("/p/app_doctor/doctor_info/update_ask_max_count", call -> {
            JsonObject ask = server.account(call).getAsJsonObject("ask_count");
            int count;
            try {
                count = Integer.parseInt(call.params.get("count"));
            } catch (NumberFormatException e) {
                throw new BackendStub.Failure(ERR_OUT_OF_RANGE, "单数不对");
            }
            synchronized (store) {
                int min = ask.get("ask_min_count").getAsInt();
                int max = ask.get("ask_max_count").getAsInt();
                if (count < min || count > max) {
                    throw new BackendStub.Failure(ERR_OUT_OF_RANGE, "不得少于" + min + "单，不得超过" + max + "单");
                }
                ask.addProperty("ask_count", count);
            }
        });
    }

    /** The doctor's fixed prices, if the doctor may fix prices (is_can_fix_price = 1). */
    private static JsonObject fixPrice(JsonObject account) throws BackendStub.Failure {
        if (account.getAsJsonObject("doctor").get("is_can_fix_price").getAsInt() != 1) {
            throw new BackendStub.Failure(ERR_NO_FIX_PRICE, "未开通自主定价");
        }
        return account.getAsJsonObject("fix_price");
    }
}
