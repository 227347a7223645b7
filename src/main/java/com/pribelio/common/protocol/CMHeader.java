/*
 * Holds the fixed 64-byte header that Connection writes before every packet body and parses back
 * from the stream, in big-endian order. The byte-array constructor and toByteArray visit the
 * fields in the same order and widths, so a field change must be made in both to keep them
 * inverse. uiLen carries the header plus body length, which the reader uses to size the body.
 * calcEncryptKey derives a key from the guid and session bytes.
 */
package com.pribelio.common.protocol;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.util.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CMHeader {
    private final String TAG = "CMHeader";
    short usVer;
    short usCmd;
    int uiSeq;
    int uiLen;

    int uiProtoSign;
    int uiUin;
    /**
     * The guid and session arrays stay 16 bytes long because the setters copy into them rather
     * than replacing them, so the serialized size cannot change.
     */
    byte[] ucGuid = new byte[16];
    int uiTimeStamp;
    int uiSoftVer;
    byte[] ucSession = new byte[16];
    short usSofId;
    short usErrCode;

    public static int HEADER_SIZE = 64;

    /**
     * Describes a message with no body until uiLen is changed. Both version fields are read from
     * BasePribeLioApp when the object is built.
     */
    public CMHeader() {
        usVer = 1;
        usCmd = 0;
        uiSeq = 0;

        uiLen = HEADER_SIZE;
        uiProtoSign = BasePribeLioApp.versionCodeLow;
        uiUin = 0;
        uiTimeStamp = 0;

        uiSoftVer = BasePribeLioApp.versionCodeHigh;
        usSofId = 0;
        usErrCode = 0;

        LogUtil.warn(TAG, "uiSoftVer:" + uiSoftVer);
        LogUtil.warn(TAG, "uiProtoSign:" + uiProtoSign);

    }

    /**
     * Needs at least HEADER_SIZE bytes, or ByteBuffer throws BufferUnderflowException. Bytes past
     * the first 64 are ignored.
     */
    public CMHeader(byte[] header) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(header);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);

        usVer = byteBuffer.getShort();
        usCmd = byteBuffer.getShort();
        uiSeq = byteBuffer.getInt();

        uiLen = byteBuffer.getInt();
        uiProtoSign = byteBuffer.getInt();
        uiUin = byteBuffer.getInt();
        byteBuffer.get(ucGuid);
        uiTimeStamp = byteBuffer.getInt();

        uiSoftVer = byteBuffer.getInt();
        byteBuffer.get(ucSession);
        usSofId = byteBuffer.getShort();
        usErrCode = byteBuffer.getShort();
    }


    // Key bytes are guid OR session, byte by byte
    public void calcEncryptKey(byte encrpytKey[]) {
        // A key array shorter than 16 bytes is left unchanged with no error, and only the first 16
        // bytes of a longer one are written. For example, session byte 0x0F and guid byte 0x30
        // give 0x3F.
        if (encrpytKey.length >= ucSession.length) {
            for (int i = 0; i < ucSession.length; i++) {
                encrpytKey[i] = (byte) (ucSession[i] | ucGuid[i]);
            }
        }
    }

    public byte[] getUcGuid() {
        return ucGuid.clone();
    }

    public byte[] getUcSession() {
        return ucSession.clone();
    }

    public int getUiLen() {
        return uiLen;
    }

    public int getUiProtoSign() {
        return uiProtoSign;
    }

    public int getUiSeq() {
        return uiSeq;
    }

    public int getUiSoftVer() {
        return uiSoftVer;
    }

    public int getUiTimeStamp() {
        return uiTimeStamp;
    }

    public int getUiUin() {
        return uiUin;
    }

    public short getUsCmd() {
        return usCmd;
    }

    public short getUsErrCode() {
        return usErrCode;
    }

    public short getUsSofId() {
        return usSofId;
    }

    public short getUsVer() {
        return usVer;
    }

    public void setUcGuid(byte[] ucGuid) {
        // Copies only the overlap: a 10-byte input replaces indices 0 to 9 and keeps the old bytes
        // 10 to 15, while input past 16 bytes is dropped. setUcSession follows the same rule.
        int copySize = Math.min(ucGuid.length, this.ucGuid.length);
        System.arraycopy(ucGuid, 0, this.ucGuid, 0, copySize);
    }

    public void setUcSession(byte[] ucSession) {
        int copySize = Math.min(ucSession.length, this.ucSession.length);
        System.arraycopy(ucSession, 0, this.ucSession, 0, copySize);
    }

    /**
     * The reader subtracts HEADER_SIZE from this value to find the body length, so a sender sets
     * it to 64 plus the body size.
     */
    public void setUiLen(int uiLen) {
        this.uiLen = uiLen;
    }

    public void setUiProtoSign(int uiProtoSign) {
        this.uiProtoSign = uiProtoSign;
    }

    public void setUiSeq(int uiSeq) {
        this.uiSeq = uiSeq;
    }

    public void setUiSoftVer(int uiSoftVer) {
        this.uiSoftVer = uiSoftVer;
    }

    public void setUiTimeStamp(int uiTimeStamp) {
        this.uiTimeStamp = uiTimeStamp;
    }

    public void setUiUin(int uiUin) {
        this.uiUin = uiUin;
    }

    public void setUsCmd(short usCmd) {
        this.usCmd = usCmd;
    }

    public void setUsErrCode(short usErrCode) {
        this.usErrCode = usErrCode;
    }

    public void setUsSofId(short usSofId) {
        this.usSofId = usSofId;
    }

    public void setUsVer(short usVer) {
        this.usVer = usVer;
    }

    public byte[] toByteArray() {
        ByteBuffer buf = ByteBuffer.allocate(HEADER_SIZE);
        buf.order(ByteOrder.BIG_ENDIAN);

        /* 0 */ buf.putShort(usVer);
        /* 2 */ buf.putShort(usCmd);
        /* 4 */ buf.putInt(uiSeq);

        /* 8 */ buf.putInt(uiLen);
        /* 12 */ buf.putInt(uiProtoSign);
        /* 16 */ buf.putInt(uiUin);
        /* 20 */ buf.put(ucGuid);
        /* 36 */ buf.putInt(uiTimeStamp);

        /* 40 */ buf.putInt(uiSoftVer);
        /* 44 */ buf.put(ucSession);
        /* 60 */ buf.putShort(usSofId);
        /* 62 */ buf.putShort(usErrCode);

        return buf.array();

    }

}
