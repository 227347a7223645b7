/*
 * Queries one status value for a user. The caller picks which status through setStatusType,
 * onPacket sends it with the user id, and parseStatusValue returns the reply's status_value boxed
 * as an Integer.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

public class StatusValueRequest extends Request{
	private String userId ;
	/**
	 * Defaults to 0 when setStatusType is never called.
	 */
	private int statusType ;
	public StatusValueRequest(Context context) {
		super(context);
		setCmdId(104) ;
	}
	public Integer parseStatusValue(PacketBuff packet) {
		int statusValue = packet.getInt("status_value") ;
		return statusValue ;
	}
	
	public void setStatusType(int  statusType) {
		this.statusType = statusType ;
	}
	
	public void setUserId(String userId) {
		this.userId = userId ;
	}

	@Override
	public int onPacket(PacketBuff packet) {
		packet.putString("user_id", userId);
		packet.putInt("status_type", statusType);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff packet) {
		return parseStatusValue(packet);
	}

}
