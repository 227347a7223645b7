package stubserver;

import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Backend stand-in, part of BackendStub (started by Uploads, whose stored files it hands out): the
 * download key of a stored file (498, FileCacheManager). The app sends the last part of a file's
 * address as file_name (for /p/file?name=N that is "file?name=N"); a file the stand-in holds gets
 * a fresh download_key, the suffix that the app appends to the address ("&key=..."); /p/file
 * serves a voice file (the app fetches those through FileCacheManager) or a file asked for with a
 * key only under the key last handed out for it. An unknown file gets ret != 0. Besides the uploads, the data file's top-level "media_files" {name: base64} are
 * files that patients sent (a voice message's address names one of them).
 */
class Downloads {

    static Map<String, String> register(BackendStub server, Map<String, byte[]> files) {
        final Map<String, String> keys = new ConcurrentHashMap<>();
        JsonObject media = server.store.section("media_files");
        if (media != null) {
            for (String name : media.keySet()) {
                files.put(name, Base64.getDecoder().decode(media.get(name).getAsString()));
            }
        }

        server.on(498, call -> {
            String fileName = call.request.getString("file_name");
            String name = fileName.substring(fileName.indexOf('=') + 1);
            if (!files.containsKey(name)) {
                throw new BackendStub.Failure(Uploads.ERR_NO_FILE, "文件不存在");
            }
            String key = UUID.randomUUID().toString().replace("-", "");
            keys.put(name, key);
            call.reply.putString("download_key", "&key=" + key);
        });
        return keys;
    }
}
