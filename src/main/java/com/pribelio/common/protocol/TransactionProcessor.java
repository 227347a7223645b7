/*
 * Sends protocol requests to the self-service host, either on the caller's thread or on one shared
 * background HandlerThread. Both paths go through exchange. It builds a CMHeader with a
 * per-processor sequence number, writes header and body over a freshly opened Connection, reads
 * one reply packet and releases the connection. The synchronous path returns the session key and
 * reply body in a two-element Object array. The asynchronous path returns null at once and reports
 * through the RequestTracker.
 */
package com.pribelio.common.protocol;

import android.os.Handler;
import android.os.HandlerThread;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.util.LogUtil;

import java.io.IOException;

/**
 * 协议请求的收发：每个请求打开一条到服务器（BasePribeLioApp.selfServiceHost:8080）的连接，
 * 写入 64 字节的 CMHeader 和包体，读取应答后关闭连接。
 */
public class TransactionProcessor {

    /**
     * 请求方接收应答的回调，由 Request 实现。
     */
    public interface RequestTracker {
        /**
         * @param onUiThread 为 true 时调用方已在 ui 线程，直接处理
         */
        void onSucess(byte[] sessionKey, byte[] body, boolean onUiThread);

        void onFailure(Throwable throwable);
    }

    private static final String TAG = "TransactionProcessor";

    /** 协议服务器端口，与推送长连接相同 */
    private static final int SERVER_PORT = 8080;

    /**
     * Bound to the worker thread's looper, so all asynchronous requests run one after another in
     * the order they were posted.
     */
    private final Handler mAsyncHandler;

    /**
     * Request sequence counter. It is incremented under this processor's lock so that concurrent
     * sync and async calls get distinct values; the first request carries 1.
     */
    private int mSeq;

    public TransactionProcessor(BasePribeLioApp app) {
        HandlerThread thread = new HandlerThread(TAG);
        // The thread has to be started before getLooper, which returns null for a thread that is
        // not running.
        thread.start();
        mAsyncHandler = new Handler(thread.getLooper());
    }

    public void runOnAsyncHandler(Runnable runnable) {
        mAsyncHandler.post(runnable);
    }

    /**
     * onUiThread 为 true 时异步发送（Request.submit），应答在工作线程交给 tracker；
     * 否则在当前线程同步发送（Request.syncSubmit），返回 {sessionKey, 应答包体}，失败时返回 null。
     * findProxy 无代理服务器可查，按直连处理。
     */
    public Object[] sendRequest(boolean onUiThread, final int cmd, final int uin, final byte[] sessionKey,
                                final byte[] body, final RequestTracker tracker, boolean findProxy) {
        // Synchronous path: any IOException, including the one for a null body, is logged and
        // becomes a null return, so the caller cannot tell which step failed.
        if (!onUiThread) {
            try {
                return new Object[]{sessionKey, exchange(cmd, uin, sessionKey, body)};
            } catch (IOException e) {
                LogUtil.error(TAG, "sync request fail, cmd:" + cmd + ", " + e);
                return null;
            }
        }

        // Asynchronous path: the exchange runs on the worker thread, and the tracker is called on
        // that same thread, with onUiThread passed as false on success.
        runOnAsyncHandler(new Runnable() {
            @Override
            public void run() {
                byte[] reply;
                try {
                    reply = exchange(cmd, uin, sessionKey, body);
                } catch (Exception e) {
                    LogUtil.error(TAG, "request fail, cmd:" + cmd + ", " + e);
                    tracker.onFailure(e);
                    return;
                }
                // This call sits outside the try, so an exception thrown by the tracker is not
                // reported back to it as a request failure.
                tracker.onSucess(sessionKey, reply, false);
            }
        });
        return null;
    }

    private byte[] exchange(int cmd, int uin, byte[] sessionKey, byte[] body) throws IOException {
        // A null body is rejected before any connection is opened, and this shows up as a failure
        // on either path.
        if (body == null) {
            throw new IOException("empty request body, cmd:" + cmd);
        }
        CMHeader header = new CMHeader();
        header.setUsCmd((short) cmd);
        synchronized (this) {
            header.setUiSeq(++mSeq);
        }
        // The length counts the header plus the body; with the 64-byte header, a 100-byte body
        // gives 164.
        header.setUiLen(CMHeader.HEADER_SIZE + body.length);
        header.setUiUin(uin);
        header.setUcSession(sessionKey);
        // Seconds since the epoch, truncated to int.
        header.setUiTimeStamp((int) (System.currentTimeMillis() / 1000));

        Connection connection = Connection.open(BasePribeLioApp.selfServiceHost, SERVER_PORT);
        // release is told whether a full reply was read; the flag stays false if writing or
        // reading throws.
        boolean success = false;
        try {
            connection.writeRemotePacket(header, body);
            // Single-element arrays serve as out-parameters that readRemotePacket fills; only the
            // body is handed back.
            CMHeader[] replyHeader = new CMHeader[1];
            byte[][] replyBody = new byte[1][];
            connection.readRemotePacket(replyHeader, replyBody);
            success = true;
            return replyBody[0];
        } finally {
            connection.release(success);
        }
    }
}
