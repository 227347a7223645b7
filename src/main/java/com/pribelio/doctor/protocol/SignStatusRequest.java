/*
 * Asks whether a user is signed and returns the reply's is_sign value boxed as an Integer, which
 * parserResponse hands back as its Object result.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

public class SignStatusRequest extends Request {
	/**
	 * Null until setUserId is called; onPacket sends it as user_id.
	 */
	String userId  ;
	public SignStatusRequest(Context context) {
		super(context);
		setCmdId(77) ;
	}
	public Integer parseSignStatus(PacketBuff packet) {
		int isSign = packet.getInt("is_sign") ;
		return isSign ;
	}
	
	public void setUserId(String userId) {
		this.userId = userId ;
	}

	@Override
	public int onPacket(PacketBuff packet) {
		packet.putString("user_id", userId);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff packet) {
		return parseSignStatus(packet);
	}

}
