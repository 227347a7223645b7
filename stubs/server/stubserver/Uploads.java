package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Backend stand-in: file uploads for any uploader (FileUploader: pictures, voice, the debug log).
 * Command 89 hands out an upload address and a file name; a multipart POST of "uploadfile" (with
 * client_id, doctor_id, file_name, file_type) to /p/upload stores the bytes and answers
 * {"ErrCode":0,"FileAddr":url}; GET /p/file?name= serves them. Each upload is listed in the
 * doctor's account under "uploads" (file_name, file_type, msg_type, client_id, url, size).
 * A voice file is served only with its download key from Downloads (498), as is any file asked
 * for with a key.
 * The app update's update_url serves a package (a zip, as an apk is) holding that release's
 * version and notes, made from the data file's app_update.
 */
class Uploads {
    static final int ERR_NO_FILE = 1301;

    static void register(final BackendStub server) {
        final Store store = server.store;
        final Map<String, JsonObject> uploads = new ConcurrentHashMap<>();
        final Map<String, byte[]> contents = new ConcurrentHashMap<>();
        final Map<String, String> keys = Downloads.register(server, contents);

        server.on(89, call -> {
            JsonObject account = server.account(call);
            int msgType = call.request.getInt("msg_type");
            String fileType = msgType == 2 ? "image" : msgType == 3 ? "voice" : msgType == 6 ? "debuglog" : "file";
            String name = fileType + "_" + UUID.randomUUID().toString().replace("-", "");
            JsonObject upload = new JsonObject();
            upload.addProperty("file_name", name);
            upload.addProperty("file_type", fileType);
            upload.addProperty("msg_type", msgType);
            upload.addProperty("uin", account.get("uin").getAsInt());
            uploads.put(name, upload);
            call.reply.putString("file_type", fileType);
            call.reply.putString("file_name", name);
            call.reply.putString("upload_service", server.baseUrl() + "/p/upload");
        });

        server.onHttp("/p/upload", call -> {
            Map<String, byte[]> parts = multipart(call.body);
            String name = text(parts.get("file_name"));
            JsonObject upload = name == null ? null : uploads.remove(name);
            JsonObject reply = new JsonObject();
            if (upload == null || !parts.containsKey("uploadfile")) {
                reply.addProperty("ErrCode", ERR_NO_FILE);
                reply.addProperty("ErrMsg", "上传失败");
            } else {
                byte[] bytes = parts.get("uploadfile");
                contents.put(name, bytes);
                String url = server.baseUrl() + "/p/file?name=" + name;
                upload.addProperty("client_id", text(parts.get("client_id")));
                upload.addProperty("url", url);
                upload.addProperty("size", bytes.length);
                JsonObject account = store.accountByUin(upload.remove("uin").getAsInt());
                synchronized (store) {
                    if (!account.has("uploads")) {
                        account.add("uploads", new JsonArray());
                    }
                    account.getAsJsonArray("uploads").add(upload);
                }
                reply.addProperty("ErrCode", 0);
                reply.addProperty("FileAddr", url);
            }
            call.raw = reply.toString().getBytes(StandardCharsets.UTF_8);
        });

        server.onHttp("/p/file", call -> {
            String name = call.params.get("name");
            byte[] bytes = name == null ? null : contents.get(name);
            boolean keyed = bytes != null && (name.startsWith("voice") || call.params.containsKey("key"));
            if (bytes == null || keyed && !call.params.getOrDefault("key", "").equals(keys.get(name))) {
                throw new BackendStub.Failure(ERR_NO_FILE, "文件不存在");
            }
            call.raw = bytes;
            call.contentType = name.startsWith("image") ? "image/jpeg" : "application/octet-stream";
        });

        server.onHttp(URI.create(store.section("app_update").get("update_url").getAsString()).getPath(), call -> {
            JsonObject update = store.section("app_update");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write((update.get("newest_version").getAsString() + "\n" + update.get("version_detail").getAsString())
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            } catch (IOException e) {
                throw new BackendStub.Failure(BackendStub.ERR_COMMAND, e.getMessage());
            }
            call.raw = bytes.toByteArray();
            call.contentType = "application/vnd.android.package-archive";
        });
    }

    private static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by field name; the first line is the boundary. */
    static Map<String, byte[]> multipart(byte[] body) {
        Map<String, byte[]> parts = new ConcurrentHashMap<>();
        String latin = new String(body, StandardCharsets.ISO_8859_1);
        int lineEnd = latin.indexOf("\r\n");
        if (lineEnd < 0) {
            return parts;
        }
        String boundary = "\r\n" + latin.substring(0, lineEnd);
        int start = lineEnd + 2;
        while (true) {
            int headersEnd = latin.indexOf("\r\n\r\n", start);
            int next = latin.indexOf(boundary, start);
            if (headersEnd < 0 || next < 0 || headersEnd > next) {
                return parts;
            }
            String headers = latin.substring(start, headersEnd);
            int at = headers.indexOf("name=\"");
            if (at >= 0) {
                String name = headers.substring(at + 6, headers.indexOf('"', at + 6));
                parts.put(name, Arrays.copyOfRange(body, headersEnd + 4, next));
            }
            start = next + boundary.length() + 2;
        }
    }
}
