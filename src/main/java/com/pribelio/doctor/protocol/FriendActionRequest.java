/*
 * Builds the command 13 packet from token, client_id and type, and reads the reply's ret and
 * ret_msg into a ResultStatus. The fields are package-private, so code in this package can set
 * them directly as well as through the setters. Unset values go out as null or 0; type in
 * particular defaults to 0.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ResultStatus;

/**
 * Request for command 13: a friend action of the given type on the friend list from client_id on;
 * the reply is read as a ret code plus message.
 */
public class FriendActionRequest extends Request {

	String token;
	long clientId;
	int type;

	public FriendActionRequest(Context context) {
		super(context);
		setCmdId(13);
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("token", token);
		buff.putLong("client_id", clientId);
		buff.putInt("type", type);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff buff) {
		return parseResult(buff);
	}

	/**
	 * Public so a reply buffer can be read on its own. Each call builds a new ResultStatus.
	 */
	public ResultStatus parseResult(PacketBuff buff) {
		ResultStatus resultStatus = new ResultStatus();
		resultStatus.setCode(buff.getInt("ret"));
		resultStatus.setMessage(buff.getString("ret_msg"));
		return resultStatus;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setClientId(long clientId) {
		this.clientId = clientId;
	}

	public void setType(int type) {
		this.type = type;
	}
}
