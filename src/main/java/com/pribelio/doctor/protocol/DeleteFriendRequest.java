/*
 * Builds the command 80 packet from user_id and client_id, and reads the reply's ret and ret_msg
 * into a ResultStatus. Both setters should be called before sending. A field left unset is written
 * as null or 0.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ResultStatus;

/**
 * Request for command 80: removes the fan relation with client_id; the reply is read as a ret code
 * plus message.
 */
public class DeleteFriendRequest extends Request {

	private String userId;
	private long clientId;

	public DeleteFriendRequest(Context context) {
		super(context);
		setCmdId(80);
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("user_id", userId);
		buff.putLong("client_id", clientId);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff buff) {
		return parseResult(buff);
	}

	/**
	 * This is public so a caller holding a reply buffer can read the status without going through
	 * parserResponse. It returns a new ResultStatus on every call.
	 */
	public ResultStatus parseResult(PacketBuff buff) {
		ResultStatus resultStatus = new ResultStatus();
		resultStatus.setCode(buff.getInt("ret"));
		resultStatus.setMessage(buff.getString("ret_msg"));
		return resultStatus;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setClientId(long clientId) {
		this.clientId = clientId;
	}
}
