/*
 * Sends command 0x15 with the same four fields as AutoLoginRequest, and parses the reply into a
 * FileAttachment holding the user name, uin and session key. Unlike AutoLoginRequest, it registers
 * no fail parser.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.FileAttachment;

public class LoginRequest2 extends Request {

    private String userId;
    private String deviceToken;
    private byte[] sessionKey;
    private String getuiClientId;

    public LoginRequest2(Context context) {
        super(context);
        setCmdId(0x15);
    }

    /**
     * Reads from buff without a null check.
     */
    public FileAttachment parseResult(PacketBuff buff) {

        FileAttachment r = new FileAttachment();
        r.setUserName(buff.getString("user_name"));
        r.setUin(buff.getInt("user_uin"));
        r.setSessionKey(buff.getBytes("session_key"));

        return r;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSessionKey(byte[] ssk) {
        this.sessionKey = ssk;
    }

    public void setDeviceToken(String id) {
        this.deviceToken = id;
    }

    public void setGetuiClientId(String cid) {
        this.getuiClientId = cid;
    }

    @Override
    public int onPacket(PacketBuff buff) {
        buff.putString("user_id", userId);
        buff.putString("device_token", deviceToken);
        buff.putBytes("session_key", sessionKey);
        buff.putString("getui_client_id", getuiClientId);
        return 0;
    }

    /**
     * Packs with the given salt as it is, as AutoLoginRequest does; the caller's array is left
     * unchanged.
     */
    @Override
    public byte[] packet(byte[] salt) {
        return super.packet(salt);
    }

    @Override
    public Object parserResponse(PacketBuff buff) {

        FileAttachment result = parseResult(buff);
        return result;
    }
}
