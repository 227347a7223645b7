package stubserver;

import com.google.gson.JsonObject;

/**
 * Backend stand-in: the update check (29) and the service phone numbers (71), from the data
 * file's app_update and service_phones.
 */
class AppInfo {
    static final int ERR_FORCED_UPDATE = 110110;
    static final int ERR_OPTIONAL_UPDATE = 110111;

    static void register(BackendStub server) {
        final Store store = server.store;

        server.on(29, call -> {
            JsonObject update = store.section("app_update");
            if (call.version >= version(update.get("newest_version").getAsString())) {
                return;
            }
            JsonObject row = new JsonObject();
            row.addProperty("newest_version_no", version(update.get("newest_version").getAsString()));
            for (String key : new String[]{"version_wording", "version_detail", "update_url"}) {
                row.add(key, update.get(key));
            }
            JsonObject fields = new JsonObject();
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            list.add(row);
            fields.addProperty("version_cnt", 1);
            fields.add("version_list", list);
            BackendStub.put(call.reply, fields);
            boolean forced = call.version < version(update.get("min_version").getAsString());
            throw new BackendStub.Failure(forced ? ERR_FORCED_UPDATE : ERR_OPTIONAL_UPDATE,
                    update.get("version_wording").getAsString());
        });

        server.on(71, call -> BackendStub.put(call.reply, store.section("service_phones")));
    }

    /** "A.B.C.D" packed as the app packs it: (A << 16 | B) << 32 | (C << 16 | D). */
    static long version(String text) {
        String[] p = text.split("\\.");
        long high = (Long.parseLong(p[0]) << 16) + Long.parseLong(p[1]);
        long low = (Long.parseLong(p[2]) << 16) + Long.parseLong(p[3]);
        return (high << 32) | low;
    }
}
