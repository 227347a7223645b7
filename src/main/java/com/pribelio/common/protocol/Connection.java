/*
 * Wraps one blocking TCP socket that exchanges framed packets, each made of a fixed-size CMHeader
 * followed by a body whose length is the header's total length minus the header size. Callers open
 * a connection, call writeRemotePacket and readRemotePacket, and finally release it to close the
 * socket. Both public transfer methods loop up to the retry count around a single-attempt helper.
 * Reads lengthen the socket timeout on each retry, and retry only while the flag shared with the
 * helper shows that no bytes were taken from the stream.
 */
package com.pribelio.common.protocol;

import com.pribelio.common.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;

/**
 * 封装了满足消息接发需要的Socket连接
 */
public class Connection {

    private static final String TAG = "Connection";

    /** 默认Socket操作超时时间 */
    private static final int DEFAULT_SOCKET_TIMEOUT = 3 * 1000;

    /** 默认重试次数 */
    private static final int DEFAULT_RETRY = 2;

    /** 每次重试递增的时间 */
    private static final int INCREMENT_TIME_PER_RETRY = 3 * 1000;

    /** 读取包体时每次读取的字节数 */
    private static final int READ_CHUNK_SIZE = 8 * 1024;

    private static final boolean USE_POOL = false;
    private static final HashMap<String, List<Connection>> sPool = new HashMap<String, List<Connection>>();


    private Socket mSocket;

    private int mSocketTimeOut = DEFAULT_SOCKET_TIMEOUT;

    private int mRetryCount = DEFAULT_RETRY;

    /** 本次读取是否已从流中取走数据 */
    private boolean mBytesConsumed;

    /**
     * Resolves the host and connects at once, so a constructed object always holds a connected
     * socket with the default read timeout.
     */
    private Connection(String ip, int port) throws IOException {
        InetAddress address = InetAddress.getByName(ip);
        mSocket = new Socket(address, port);
        mSocket.setKeepAlive(true);
        mSocket.setSoTimeout(mSocketTimeOut);
    }

    public static Connection open(String ip, int port) throws IOException {
        return new Connection(ip, port);
    }

    /**
     * 不重试读取远端数据
     *
     * @return 包体长度；无包体时为0，读取失败时为-1
     */
    private int readRemotePacketWithoutRetry(CMHeader[] headers, byte[][] contents, int time) throws IOException {

        int result = -1;
        // The timeout is set again on every attempt so that each retry can wait longer than the
        // last.
        mSocket.setSoTimeout(time);
        InputStream is = mSocket.getInputStream();

        byte[] head = new byte[CMHeader.HEADER_SIZE];
        try {
            // Cleared first so that a timeout on the header read, which throws before the next
            // assignment, leaves it false and permits a retry.
            mBytesConsumed = false;
            // One read may return fewer than HEADER_SIZE bytes; such a short header is treated as
            // a failure and is not read further.
            int countRead = is.read(head);
            mBytesConsumed = countRead > 0;
            if (countRead == head.length) {
                CMHeader header = new CMHeader(head);
                headers[0] = header;

                // A total length equal to HEADER_SIZE gives 0, a header-only packet; a smaller one
                // gives a negative value and the result stays -1.
                int messageLen = header.getUiLen() - CMHeader.HEADER_SIZE;
                LogUtil.debug(TAG, "readRemotePacketWithoutRetry messageLength = " + messageLen + ",countRead = " + countRead
                        + ",header cmd = " + header.getUsCmd());

                if (messageLen > 0) {

                    // The buffer is capped at 8 KiB, so a 20000-byte body is read in pieces of at
                    // most 8192, 8192 and 3616 bytes.
                    int chunkSize = Math.min(messageLen, READ_CHUNK_SIZE);
                    ByteArrayOutputStream bodyStream = new ByteArrayOutputStream(chunkSize);
                    byte[] chunk = new byte[chunkSize];

                    int unReadLen = messageLen;
                    // The loop stops when the body is complete or when read returns -1 at end of
                    // stream; a timeout throws instead.
                    while ((unReadLen > 0)
                            && ((countRead = is.read(chunk, 0, Math.min(unReadLen, chunk.length))) > 0)) {
                        bodyStream.write(chunk, 0, countRead);
                        unReadLen -= countRead;
                    }

                    // A nonzero remainder here means the stream ended before the whole body
                    // arrived.
                    if (unReadLen != 0) {
                        // read body error
                        result = -1;
                        LogUtil.error(TAG, "body count shoude be " + messageLen + ",but only recieve: "
                                + (messageLen - unReadLen));
                    } else {
                        contents[0] = bodyStream.toByteArray();
                        result = messageLen;
                    }
                } else if (messageLen == 0) {
                    // a header-only packet is legal and has no body
                    result = 0;
                }

            } else {
                result = -1;
                LogUtil.error(TAG, "head read error");
            }

        } catch (OutOfMemoryError e) {
            // A very large declared length can exhaust memory; that case is reported as a failed
            // read.
            result = -1;
            LogUtil.error(TAG, "readRemotePacketWithoutRetry OutOfMemoryError = " + e.toString());
        }


        return result;
    }

    /**
     * 不重试发送本地数据
     *
     * @return 数据包的总大小
     */
    private int writeRemotePacketWithoutRetry(CMHeader header, byte[] byteText) throws IOException {
        // Header and body are copied into one buffer so they reach the socket in a single write.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(CMHeader.HEADER_SIZE + byteText.length);

        outputStream.write(header.toByteArray());
        outputStream.write(byteText);

        int sendCount = outputStream.size();

        outputStream.writeTo(mSocket.getOutputStream());
        outputStream.close();
        return sendCount;
    }


    public boolean isConnected() {
        return mSocket.isConnected();
    }

    public int readRemotePacket(CMHeader[] header, byte[][] byteText) throws IOException {
        int ret = 0;

        int time = mSocketTimeOut;
        int r = mRetryCount;
        // Both arguments are one-element out arrays that receive the header and the body.
        if (header == null || byteText == null) {
            throw new IllegalArgumentException("null argument!!");
        }

        // 先置空
        header[0] = null;
        byteText[0] = null;

        // With the default count of 2 there are at most two attempts; a count of 0 or less skips
        // the loop and returns 0.
        for (; r > 0; r--) {
            try {
                ret = readRemotePacketWithoutRetry(header, byteText, time);
            } catch (IOException e1) {
                // Retrying after bytes were consumed would start mid-packet, so only clean
                // timeouts retry; by default they wait 3000 ms and then 6000 ms.
                if (r > 1 && !mBytesConsumed) {
                    time += INCREMENT_TIME_PER_RETRY;
                    e1.printStackTrace();
                    continue;
                } else {
                    throw e1;// already retry enough times
                }
            }
            break;// one read success, then break
        }

        // A -1 result from the helper is not retried and becomes an exception here.
        if (ret < 0) { // 如果返回值为0 此种情况合法
            throw new IOException();
        }

        return ret;
    }

    public void release(boolean success) {
        try {
            // The socket is closed whatever the value of success.
            mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置重试次数，使用此连接数据连接失败时，会按次数进行重试。
     */
    public void setRetryCount(int retryCount) {
        mRetryCount = retryCount;
    }

    /**
     * 设置Socket读取超时时间
     */
    public void setTimeout(int timeout) {
        mSocketTimeOut = timeout;
    }

    public int writeRemotePacket(CMHeader header, byte[] byteText) throws IOException {
        int ret = 0;
        int r = mRetryCount;

        if (header == null || byteText == null) {
            throw new IllegalArgumentException("null argument!!");
        }

        // Each retry resends the whole packet; a count of 0 or less sends nothing and returns 0.
        for (; r > 0; r--) {
            try {
                ret = writeRemotePacketWithoutRetry(header, byteText);
                break;// one write success, then break
            } catch (IOException e1) {
                if (r > 1) {
                    e1.printStackTrace();
                } else {
                    throw e1;
                }
            }
        }

        return ret;
    }
}
