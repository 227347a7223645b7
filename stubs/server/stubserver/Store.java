package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Backend stand-in: the in-memory store, loaded from a JSON data file (sample-data.json beside
 * this file). Accounts are keyed by user id; sessions are the keys handed out at login.
 */
public class Store {
    private final JsonObject data;
    private final Map<Integer, byte[]> sessions = new HashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public Store(Path file) throws IOException {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    public synchronized JsonObject account(String userId) {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject();
            if (account.get("user_id").getAsString().equals(userId)) {
                return account;
            }
        }
        return null;
    }

    public synchronized JsonObject accountByUin(int uin) {
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("uin").getAsInt() == uin) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The account whose current session key is the given hex text, or null. */
    public synchronized JsonObject accountBySession(String hexKey) {
        for (Map.Entry<Integer, byte[]> e : sessions.entrySet()) {
            StringBuilder hex = new StringBuilder();
            for (byte b : e.getValue()) {
                hex.append(String.format("%02x", b));
            }
            if (hex.toString().equalsIgnoreCase(hexKey)) {
                return accountByUin(e.getKey());
            }
        }
        return null;
    }

    /** The session key last handed out to this uin, or null. */
    public synchronized byte[] session(int uin) {
        byte[] key = sessions.get(uin);
        return key == null ? null : key.clone();
    }

    public synchronized JsonObject section(String name) {
        return data.getAsJsonObject(name);
    }

    /** A top-level list of the data file, e.g. the shared "patients". */
    public synchronized com.google.gson.JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    /** A fresh session key for this account's uin; earlier keys stop working. */
    public synchronized byte[] newSession(int uin) {
        byte[] key = new byte[16];
        random.nextBytes(key);
        sessions.put(uin, key);
        return key.clone();
    }

    /** A fresh six-digit verify code for the user (the real server sends it by SMS). */
    public synchronized String newVerifyCode(String userId) {
        String code = String.format("%06d", random.nextInt(1000000));
        verifyCodes.put(userId, code);
        return code;
    }

    /** The code last handed out to the user, as the SMS would show it. */
    public synchronized String verifyCode(String userId) {
        return verifyCodes.get(userId);
    }

    /** True once for the code last handed out to the user. */
    public synchronized boolean useVerifyCode(String userId, String code) {
        return code != null && code.equals(verifyCodes.get(userId)) && verifyCodes.remove(userId) != null;
    }

    public synchronized boolean isSession(int uin, byte[] key) {
        byte[] known = sessions.get(uin);
        return known != null && key != null && Arrays.equals(known, key);
    }
}
