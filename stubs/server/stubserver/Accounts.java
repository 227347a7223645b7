package stubserver;

import com.google.gson.JsonObject;

import java.util.Arrays;

/**
 * Backend stand-in: login (1), auto-login (0x15) and the doctor's profile (33).
 */
class Accounts {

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
