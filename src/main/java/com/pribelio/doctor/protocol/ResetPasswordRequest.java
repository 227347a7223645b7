/*
 * Resets a user's password under command 26, sending the user id, the new password and an auth
 * code. It reports the outcome as a ResultStatus built from ret and ret_msg.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ResultStatus;

public class ResetPasswordRequest extends Request {
	String userId;
	String password;
	String authCode;

	public ResetPasswordRequest(Context context) {
		super(context);
		setCmdId(26);
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("user_id", userId);
		// The password goes out under the key password, not the user_pswd key used by the login
		// request.
		buff.putString("password", password);
		buff.putString("auth_code", authCode);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff buff) {
		return parseResult( buff);
	}

	public ResultStatus parseResult(PacketBuff buff) {
		ResultStatus resultStatus = new ResultStatus();
		resultStatus.setCode(buff.getInt("ret"));
		resultStatus.setMessage(buff.getString("ret_msg"));
		return resultStatus;
	}

	public void setUserId(String userId){
		this.userId = userId;
	}

	public void setPassword(String password){
		this.password = password;
	}

	public void setAuthCode(String authCode){
		this.authCode = authCode;
	}
}
