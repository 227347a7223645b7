/*
 * Robolectric tests that send requests the way the login screen does, against a BackendStub
 * started on port 8080 from the sample JSON before each test and stopped after it. The login
 * helper registers two listeners that store either the response or an error triple into the atomic
 * fields, submits, then pumps the main looper until one of the fields is set. The first test then
 * puts the returned session key and uin on the application before a synchronous follow-up request.
 * The last test checks Connection on its own against a local socket.
 */
package com.pribelio.common.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.doctor.protocol.GetDoctorInfoRequest;
import com.pribelio.doctor.protocol.LoginRequest;
import com.pribelio.doctor.protocol.bean.FileAttachment;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendStub;

/** Requests as LoginActivity sends them, through RequestSender, TransactionProcessor and Connection. */
@RunWith(RobolectricTestRunner.class)
public class LoginProtocolTest {
    private BackendStub server;
    /**
     * Set by the success listener and null until a response arrives.
     */
    private final AtomicReference<Object> success = new AtomicReference<>();
    /**
     * Holds {error, code, msg} from the failure listener; the tests read these by index 0–2.
     */
    private final AtomicReference<Object[]> failure = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = new BackendStub(Paths.get("stubs/server/sample-data.json"), 8080);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    private LoginRequest login(String userId, String password) {
        LoginRequest request = new LoginRequest(RuntimeEnvironment.getApplication());
        request.registerListener(1, (id, response) -> success.set(response),
                (id, error, code, msg) -> failure.set(new Object[]{error, code, msg}));
        request.setUserId(userId);
        request.setPassword(password);
        request.setDeviceToken("device");
        request.setGetuiClientId("");
        // submit returns before any reply, so await() is what waits for one of the listeners.
        request.submit();
        await();
        return request;
    }

    /**
     * Runs queued main-looper tasks until either field is set or 15 seconds pass, so callbacks
     * delivered through the main looper get to run. On timeout both fields stay null and the
     * caller's assertions fail.
     */
    private void await() {
        long end = System.currentTimeMillis() + 15000;
        // The loop checks both fields because only one of the listeners fires for a request.
        while (success.get() == null && failure.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    @Test
    public void loginReachesTheServerAndLaterRequestsUseTheSession() throws Exception {
        login("13800138000", "123456");
        FileAttachment reply = (FileAttachment) success.get();
        assertNotNull(reply);
        assertEquals("李明", reply.getUserName());
        assertEquals(10001, reply.getUin());
        assertEquals(16, reply.getSessionKey().length);

        // the session key now encrypts the body; the server accepts only that key
        BasePribeLioApp app = (BasePribeLioApp) RuntimeEnvironment.getApplication();
        // The session key and uin go on the application before the next request is built and sent.
        app.setSessionBytes(reply.getSessionKey());
        app.setUin(reply.getUin());
        GetDoctorInfoRequest info = new GetDoctorInfoRequest(app);
        info.setUserId("13800138000");
        // syncSubmit returns the parsed result directly, so this request needs no listener and no
        // await.
        GetDoctorInfoRequest.DoctorInfoEntity doctor = (GetDoctorInfoRequest.DoctorInfoEntity) info.syncSubmit();
        assertEquals("儿科", doctor.getDepName());
        // The follow-up request must leave the stored session key exactly as the login returned
        // it.
        assertArrayEquals(reply.getSessionKey(), app.getSessionBytes());
    }

    @Test
    public void wrongPasswordGivesTheServerMessage() {
        login("13800138000", "wrong");
        assertEquals(Request.FailResponseListner.ERR_ERROR_MESSAGE, failure.get()[0]);
        assertEquals(BackendStub.ERR_PASSWORD, failure.get()[1]);
        assertEquals("密码错误", failure.get()[2]);
    }

    @Test
    public void serverDownGivesTheNetworkError() throws Exception {
        server.stop();
        // Cleared so that tearDown does not stop the server a second time.
        server = null;
        login("13800138000", "123456");
        assertEquals(Request.FailResponseListner.ERR_TIMEOUT, failure.get()[0]);
        assertEquals("网络连接异常", failure.get()[2]);
    }

    @Test
    public void aHeaderOnlyPacketIsReadAsAnEmptyBody() throws Exception {
        // Port 0 lets the system choose a free port, so this test does not depend on the stub's
        // 8080.
        try (ServerSocket listener = new ServerSocket(0)) {
            Connection connection = Connection.open("localhost", listener.getLocalPort());
            try (Socket peer = listener.accept()) {
                CMHeader header = new CMHeader();
                header.setUsCmd((short) 2);
                // A total length equal to the header size leaves zero body bytes after the header.
                header.setUiLen(CMHeader.HEADER_SIZE);
                peer.getOutputStream().write(header.toByteArray());
                CMHeader[] headers = new CMHeader[1];
                byte[][] bodies = new byte[1][];
                // The test expects readRemotePacket to return 0 and to put the header it read,
                // with command 2, into headers[0].
                assertEquals(0, connection.readRemotePacket(headers, bodies));
                assertEquals(2, headers[0].getUsCmd());
            } finally {
                // Released in finally so the connection is closed even when an assertion fails.
                connection.release(true);
            }
        }
    }
}
