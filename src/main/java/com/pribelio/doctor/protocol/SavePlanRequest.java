/*
 * Request with command id 0xa9 that saves a plan for a client. It sends the user id, client id,
 * plan time and record info, and returns the plan_id from the reply as an Integer.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

/**
 * 保存计划
 */
public class SavePlanRequest extends Request {

	private String userId;
	private long clientId;
	private String planTime;
	private String recordInfo;

	public SavePlanRequest(Context context) {
		super(context);
		setCmdId(0xa9);
	}

	/**
	 * The int read from the reply is boxed into an Integer so parserResponse can return it as an
	 * Object.
	 */
	public Integer parsePlanId(PacketBuff packetBuff) {
		int ret = packetBuff.getInt("plan_id");
		return ret;
	}

	public void setClientId(long clientId) {
		this.clientId = clientId;
	}
	
	public void setUserId(String uid) {
		this.userId = uid;
	}

	public void setPlanTime(String planTime) {
		this.planTime = planTime;
	}

	public void setRecordInfo(String recordInfo) {
		this.recordInfo = recordInfo;
	}

	@Override
	public int onPacket(PacketBuff packetBuff) {
		// Unset string fields are sent as null and clientId as 0.
		packetBuff.putString("user_id", userId);
		packetBuff.putLong("client_id", clientId);
		packetBuff.putString("plan_time", planTime);
		packetBuff.putString("record_info", recordInfo);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff packetBuff) {
		return parsePlanId(packetBuff);
	}
}
