package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pribelio.common.protocol.CMHeader;
import com.pribelio.common.protocol.KVSetWrapper;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Backend stand-in for the doctor app's server, which can't be had here. It listens on loopback
 * for the app's binary protocol (a 64-byte CMHeader and a packet-jni body, encrypted with the
 * session key that the header carries) and answers each command the app sends from the Store.
 * A heartbeat (command 2) keeps its connection open as the doctor's push connection, on which a
 * test pushes notices with push(). The HTTP side answers the ApiUrls paths on the http_port of
 * the app's assets/app_config.properties. Start it with the port the app connects to (8080) and
 * a data file.
 */
public class BackendStub {

    /** Answers one command: reads the request, fills the reply, or throws Failure. */
    interface Handler {
        void handle(Call call) throws Failure;
    }

    /** A request and its reply. */
    public static class Call {
        public final int uin;
        /** The client's version, A.B.C.D packed as the header's soft version and proto sign. */
        public final long version;
        public final byte[] sessionKey;
        public final PacketBuff request;
        public final PacketBuff reply = new PacketBuff();

        Call(int uin, long version, byte[] sessionKey, PacketBuff request) {
            this.uin = uin;
            this.version = version;
            this.sessionKey = sessionKey;
            this.request = request;
        }
    }

    /** Answers one HTTP path: reads the parameters, fills call.result (or call.raw), or throws Failure. */
    interface HttpHandler {
        void handle(HttpCall call) throws Failure;
    }

    /**
     * An HTTP request and its reply. The reply is {"result": {"err_code": 0, "err_msg": "", ...}}
     * with the fields put in result, or the raw bytes when raw is set (pages, pictures, files).
     */
    public static class HttpCall {
        public final String method;
        public final String path;
        /** The query and form parameters. */
        public final Map<String, String> params;
        public final byte[] body;
        public final JsonObject result = new JsonObject();
        public byte[] raw;
        public String contentType = "application/json; charset=utf-8";

        HttpCall(String method, String path, Map<String, String> params, byte[] body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
        }
    }

    /** An error reply: ret != 0 with err_code and ret_msg, and any fields the reply holds. */
    public static class Failure extends Exception {
        final int code;

        public Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final int ERR_NO_USER = 1001;
    public static final int ERR_PASSWORD = 1002;
    public static final int ERR_SESSION = 1003;
    public static final int ERR_COMMAND = 1004;

    public final Store store;
    private final Map<Integer, Handler> handlers = new HashMap<>();
    private final Map<String, HttpHandler> httpHandlers = new HashMap<>();
    /** The push connection of each logged-in doctor, by uin. */
    private final Map<Integer, Socket> pushConnections = new HashMap<>();
    private final ServerSocket protocolSocket;
    private final HttpServer httpServer;
    public final int httpPort;
    private final java.util.concurrent.atomic.AtomicInteger served = new java.util.concurrent.atomic.AtomicInteger();

    public BackendStub(Path dataFile, int protocolPort) throws IOException {
        store = new Store(dataFile);
        protocolSocket = new ServerSocket(protocolPort, 50, InetAddress.getLoopbackAddress());
        protocolSocket.setReuseAddress(true);
        Properties config = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get("src/main/assets/app_config.properties"))) {
            config.load(in);
        }
        httpPort = Integer.parseInt(config.getProperty("http_port").trim());
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 50);
        httpServer.createContext("/", this::serveHttp);
        httpServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "BackendStub-http");
            t.setDaemon(true);
            return t;
        }));
        Accounts.register(this);
        TelChat.register(this);
        Online.register(this);
        FreeChat.register(this);
        PlanChat.register(this);
        Records.register(this);
        ShortcutReplies.register(this);
        QuickConsults.register(this);
        LiveRoom.register(this);
        ServiceSettings.register(this);
        Encyclopedia.register(this);
        Home.register(this);
        Uploads.register(this);
        Settings.register(this);
        Patients.register(this);
        AppInfo.register(this);
        Consults.register(this);
        Thread thread = new Thread(this::acceptLoop, "BackendStub");
        thread.setDaemon(true);
        thread.start();
        httpServer.start();
    }

    void on(int cmd, Handler handler) {
        handlers.put(cmd, handler);
    }

    void onHttp(String path, HttpHandler handler) {
        httpHandlers.put(path, handler);
    }

    /** The base of the URLs this stand-in serves, as the app's ApiUrls builds them. */
    public String baseUrl() {
        return "http://127.0.0.1:" + httpPort;
    }

    /** True while the doctor with this uin has a push connection open. */
    public synchronized boolean isPushConnected(int uin) {
        Socket socket = pushConnections.get(uin);
        return socket != null && !socket.isClosed();
    }

    /**
     * Sends a notice (its opcode as the command, its fields as the body, encrypted with the
     * doctor's session key) on the doctor's push connection. False if the doctor has none.
     */
    public boolean push(int uin, int opcode, JsonObject fields) {
        Socket socket;
        synchronized (this) {
            socket = pushConnections.get(uin);
        }
        byte[] key = store.session(uin);
        if (socket == null || socket.isClosed() || key == null) {
            return false;
        }
        PacketBuff body = new PacketBuff();
        put(body, fields);
        try {
            write(socket, opcode, uin, key, body);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** How many requests have been answered. */
    public int served() {
        return served.get();
    }

    public void stop() throws IOException {
        protocolSocket.close();
        httpServer.stop(0);
        synchronized (this) {
            for (Socket socket : pushConnections.values()) {
                socket.close();
            }
        }
    }

    private void acceptLoop() {
        while (!protocolSocket.isClosed()) {
            try {
                final Socket socket = protocolSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "BackendStub-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] head = new byte[CMHeader.HEADER_SIZE];
            in.readFully(head);
            CMHeader header = new CMHeader(head);
            byte[] body = new byte[header.getUiLen() - CMHeader.HEADER_SIZE];
            in.readFully(body);
            if (header.getUsCmd() == 2) {
                keepPushConnection(s, in, header);
                return;
            }
            byte[] key = header.getUcSession();
            long version = ((long) header.getUiSoftVer() << 32) | (header.getUiProtoSign() & 0xffffffffL);
            byte[] reply = answer(header.getUsCmd() & 0xffff, header.getUiUin(), version, key, body);
            header.setUiLen(CMHeader.HEADER_SIZE + reply.length);
            OutputStream out = s.getOutputStream();
            out.write(header.toByteArray());
            out.write(reply);
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    /**
     * A heartbeat (command 2) with a valid session makes this connection the doctor's push
     * connection: each heartbeat on it is answered with an empty command 2 until the app closes it.
     */
    private void keepPushConnection(Socket s, DataInputStream in, CMHeader header) throws IOException {
        int uin = header.getUiUin();
        if (!store.isSession(uin, header.getUcSession())) {
            return;
        }
        synchronized (this) {
            pushConnections.put(uin, s);
        }
        try {
            while (true) {
                PacketBuff reply = new PacketBuff();
                reply.putInt("ret", 0);
                write(s, 2, uin, header.getUcSession(), reply);
                byte[] head = new byte[CMHeader.HEADER_SIZE];
                in.readFully(head);
                header = new CMHeader(head);
                in.readFully(new byte[header.getUiLen() - CMHeader.HEADER_SIZE]);
            }
        } finally {
            synchronized (this) {
                pushConnections.remove(uin, s);
            }
        }
    }

    /** Writes one packet (header and encrypted body in one write) and recycles the body. */
    private static void write(Socket socket, int cmd, int uin, byte[] key, PacketBuff body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            body.setEncryKey(key);
            body.writeTo(bytes);
        } finally {
            body.recycle();
        }
        CMHeader header = new CMHeader();
        header.setUsCmd((short) cmd);
        header.setUiUin(uin);
        header.setUcSession(key);
        header.setUiLen(CMHeader.HEADER_SIZE + bytes.size());
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(header.toByteArray());
        bytes.writeTo(packet);
        synchronized (socket) {
            socket.getOutputStream().write(packet.toByteArray());
            socket.getOutputStream().flush();
        }
    }

    private void serveHttp(HttpExchange exchange) throws IOException {
        served.incrementAndGet();
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        Map<String, String> params = new HashMap<>();
        parseParams(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseParams(new String(body, StandardCharsets.UTF_8), params);
        }
        String path = exchange.getRequestURI().getPath();
        HttpCall call = new HttpCall(exchange.getRequestMethod(), path, params, body);
        HttpHandler handler = httpHandlers.get(path);
        int status = 200;
        try {
            if (handler == null) {
                status = 404;
                throw new Failure(ERR_COMMAND, "不支持的接口 " + path);
            }
            handler.handle(call);
            call.result.addProperty("err_code", 0);
            call.result.addProperty("err_msg", "");
        } catch (Failure f) {
            call.raw = null;
            call.result.addProperty("err_code", f.code);
            call.result.addProperty("err_msg", f.getMessage());
        }
        byte[] reply = call.raw;
        if (reply == null) {
            JsonObject wrapped = new JsonObject();
            wrapped.add("result", call.result);
            reply = wrapped.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", call.contentType);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static void parseParams(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private byte[] answer(int cmd, int uin, long version, byte[] key, byte[] body) throws IOException {
        served.incrementAndGet();
        Call call = new Call(uin, version, key, new PacketBuff(body, key));
        try {
            Handler handler = handlers.get(cmd);
            if (handler == null) {
                throw new Failure(ERR_COMMAND, "不支持的命令 " + cmd);
            }
            handler.handle(call);
            call.reply.putInt("ret", 0);
        } catch (Failure f) {
            call.reply.putInt("ret", 1);
            call.reply.putInt("err_code", f.code);
            call.reply.putString("ret_msg", f.getMessage());
        } finally {
            call.request.recycle();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        call.reply.setEncryKey(key);
        call.reply.writeTo(bytes);
        call.reply.recycle();
        return bytes.toByteArray();
    }

    /** Checks that the call carries the session handed out at login for its uin. */
    void requireSession(Call call) throws Failure {
        if (!store.isSession(call.uin, call.sessionKey)) {
            throw new Failure(ERR_SESSION, "登录已失效，请重新登录");
        }
    }

    /** The account of the doctor who sent the call, once its session is checked. */
    JsonObject account(Call call) throws Failure {
        requireSession(call);
        return store.accountByUin(call.uin);
    }

    /** The account of the doctor whose session_key (hex) the HTTP call carries. */
    JsonObject account(HttpCall call) throws Failure {
        JsonObject account = store.accountBySession(call.params.get("session_key"));
        if (account == null) {
            throw new Failure(ERR_SESSION, "登录已失效，请重新登录");
        }
        return account;
    }

    /** Copies a JSON object's fields into a packet or row, nested arrays of objects as sets. */
    static void put(ProtocolEntity target, JsonObject fields) {
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            JsonElement value = e.getValue();
            if (value.isJsonArray()) {
                ProtocolEntityArray set = new KVSetWrapper();
                for (JsonElement item : (JsonArray) value) {
                    ProtocolEntity row = set.createEmptyProtocolEntity();
                    put(row, item.getAsJsonObject());
                    set.put(row);
                }
                target.putEntityArray(e.getKey(), set);
            } else if (value.isJsonPrimitive()) {
                JsonPrimitive p = value.getAsJsonPrimitive();
                if (!p.isNumber()) {
                    target.putString(e.getKey(), p.getAsString());
                } else if (p.getAsDouble() != Math.rint(p.getAsDouble())) {
                    target.putDouble(e.getKey(), p.getAsDouble());
                } else if (p.getAsLong() == (int) p.getAsLong()) {
                    target.putInt(e.getKey(), p.getAsInt());
                } else if (target instanceof PacketBuff) {
                    target.putLong(e.getKey(), p.getAsLong());
                } else {
                    target.putDouble(e.getKey(), p.getAsDouble());
                }
            }
        }
    }
}
