/*
 * Logs a user in under command 1, sending the user id, password, device token and getui client id.
 * It reads the reply's user name, user_uin number and session_key bytes into a FileAttachment
 * bean.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.FileAttachment;

public class LoginRequest extends Request {
	/**
	 * These fields are package-private and set only through the setters below. None are checked
	 * before packing.
	 */
	String userId;
	String password;
	String deviceToken;
    String getuiClientId;

	public LoginRequest(Context context) {
		super(context);
		setCmdId(1);
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("user_id", userId);
		buff.putString("user_pswd", password);
        buff.putString("device_token", deviceToken);
        buff.putString("getui_client_id", getuiClientId);
		return 0;

	}

	@Override
	public Object parserResponse(PacketBuff buff) {
		return parseLogin( buff);
	}

	public FileAttachment parseLogin(PacketBuff buff) {
		FileAttachment dataEntity = new FileAttachment();
		dataEntity.setUserName(buff.getString("user_name"));
		dataEntity.setUin(buff.getInt("user_uin"));
		// session_key is read as raw bytes rather than as a string.
		dataEntity.setSessionKey(buff.getBytes("session_key"));
		return dataEntity;
	}

	public void setUserId(String userId){
		this.userId = userId;
	}
	public void setPassword(String password){
		this.password = password;
	}
    public void setDeviceToken(String deviceToken){
        this.deviceToken = deviceToken;
    }
    public void setGetuiClientId(String getuiClientId) {
        this.getuiClientId = getuiClientId;
    }
}
