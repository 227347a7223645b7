package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.FileAttachment;

/**
 * Login with a session key, sharing command id 0x15 with AutoLoginRequest.
 */
public class LoginRequest2 extends Request {

    private String userId;
    private String deviceToken;
    private byte[] sessionKey;
    private String getuiClientId;

    public LoginRequest2(Context context) {
        super(context);
        setCmdId(0x15);
    }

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
        // The session key bytes are written as given.
        buff.putBytes("session_key", sessionKey);
        buff.putString("getui_client_id", getuiClientId);
        return 0;
    }

    /**
     * Every byte of the passed array is set to 0 in place before packing. The caller's array is
     * changed, and packing always uses an all-zero salt of the same length.
     */
    @Override
    public byte[] packet(byte[] salt) {
        // zero the given bytes before packing
        int length = salt.length;
        for (int i=0; i<length; i++) {
            salt[i] = 0;
        }
        return super.packet(salt);
    }

    @Override
    public Object parserResponse(PacketBuff buff) {

        FileAttachment result = parseResult(buff);
        return result;
    }
}
