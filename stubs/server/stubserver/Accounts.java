/*
 * Each command reads and changes the account JsonObjects of the shared Store, locking on the Store
 * where it writes or copies them. The verify code for a reset is handed back in the reply itself,
 * and each failure is a BackendStub.Failure thrown with its code and message.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Arrays;

/**
 * Backend stand-in: login (1), auto-login (0x15), the doctor's profile (33), the verify code
 * (499), the password reset (26) and the free records' states (44).
 */
class Accounts {
    static final int ERR_VERIFY_CODE = 1005;

    static void register(final BackendStub server) {
        final Store store = server.store;

        server.on(1, call -> {
            JsonObject account = find(store, call.request.getString("user_id"));
            if (!account.get("password").getAsString().equals(call.request.getString("user_pswd"))) {
                throw new BackendStub.Failure(BackendStub.ERR_PASSWORD, "密码错误");
            }
            login(store, call, account);
        });

        server.on(0x15, call -> {
            JsonObject account = find(store, call.request.getString("user_id"));
            int uin = account.get("uin").getAsInt();
            byte[] key = call.request.getBytes("session_key");
            if (!store.isSession(uin, key) || !Arrays.equals(key, call.sessionKey)) {
                throw new BackendStub.Failure(BackendStub.ERR_SESSION, "登录已失效，请重新登录");
            }
            login(store, call, account);
        });

        server.on(33, call -> {
            server.requireSession(call);
            JsonObject account = find(store, call.request.getString("user_id"));
            BackendStub.put(call.reply, account.getAsJsonObject("doctor"));
        });

        server.on(499, call -> {
            String userId = call.request.getString("user_id");
            find(store, userId);
            call.reply.putString("verify_code", store.newVerifyCode(userId));
        });

        server.on(26, call -> {
            String userId = call.request.getString("user_id");
            JsonObject account = find(store, userId);
            if (!store.useVerifyCode(userId, call.request.getString("auth_code"))) {
                throw new BackendStub.Failure(ERR_VERIFY_CODE, "验证码错误");
            }
            synchronized (store) {
                account.addProperty("password", call.request.getString("password"));
            }
        });

        server.on(44, call -> {
            server.requireSession(call);
            JsonObject account = find(store, call.request.getString("user_id"));
            JsonObject fields = new JsonObject();
            synchronized (store) {
                fields.addProperty("record_cnt", account.getAsJsonArray("free_records").size());
                fields.add("record_list", account.getAsJsonArray("free_records").deepCopy());
            }
            BackendStub.put(call.reply, fields);
        });
    }

    private static JsonObject find(Store store, String userId) throws BackendStub.Failure {
        JsonObject account = userId == null ? null : store.account(userId);
        if (account == null) {
            throw new BackendStub.Failure(BackendStub.ERR_NO_USER, "用户不存在");
        }
        return account;
    }

    private static void login(Store store, BackendStub.Call call, JsonObject account) {
        int uin = account.get("uin").getAsInt();
        call.reply.putString("user_name", account.getAsJsonObject("doctor").get("doctor_name").getAsString());
        call.reply.putInt("user_uin", uin);
        call.reply.putBytes("session_key", store.newSession(uin));
    }
}
