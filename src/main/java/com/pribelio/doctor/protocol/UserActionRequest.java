/*
 * Sends only a user id under command 18 and returns the reply's ret code and ret_msg text as a
 * ResultStatus.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ResultStatus;

public class UserActionRequest extends Request {

	/**
	 * Package-private and set only through setUserId, so an unset id is still null when packed.
	 */
	String userId;

	public UserActionRequest(Context context) {
		super(context);
		setCmdId(18);
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("user_id", userId);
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
}
