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

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Backend stand-in for the doctor app's server, which can't be had here. It listens on loopback
 * for the app's binary protocol (a 64-byte CMHeader and a packet-jni body, encrypted with the
 * session key that the header carries) and answers each command the app sends from the Store.
 * Start it with the port the app connects to (8080) and a data file.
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
    private final ServerSocket protocolSocket;
    private final java.util.concurrent.atomic.AtomicInteger served = new java.util.concurrent.atomic.AtomicInteger();

    public BackendStub(Path dataFile, int protocolPort) throws IOException {
        store = new Store(dataFile);
        protocolSocket = new ServerSocket(protocolPort, 50, InetAddress.getLoopbackAddress());
        protocolSocket.setReuseAddress(true);
        Accounts.register(this);
        AppInfo.register(this);
        Thread thread = new Thread(this::acceptLoop, "BackendStub");
        thread.setDaemon(true);
        thread.start();
    }

    void on(int cmd, Handler handler) {
        handlers.put(cmd, handler);
    }

    /** How many requests have been answered. */
    public int served() {
        return served.get();
    }

    public void stop() throws IOException {
        protocolSocket.close();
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
