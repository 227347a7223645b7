/*
 * Request with command id 0x53 that submits a star rating for a consultation sheet. It sends the
 * user id, sheet uuid, client id and star count, and turns the reply's ret and ret_msg into a
 * ResultStatus.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ResultStatus;

public class EvaluateConsultationRequest extends Request {
	private String userId;
	private long clientId;
	private int evaluateStar;
	private String sheetUuid;

	public EvaluateConsultationRequest(Context context) {
		super(context);
		this.setCmdId(0x53);
	}

	/**
	 * Copies the reply's ret code and ret_msg text into a new ResultStatus, which parserResponse
	 * returns as the result.
	 */
	public ResultStatus parseResult(PacketBuff packetBuff) {
		ResultStatus entity = new ResultStatus();
		entity.setCode(packetBuff.getInt("ret"));
		entity.setMessage(packetBuff.getString("ret_msg"));
		return entity;

	}

	public void setEvaluateStar(int evaluateStar) {
		this.evaluateStar = evaluateStar;
	}

	public void setClientId(long clientId) {
		this.clientId = clientId;
	}

	public void setSheetUuid(String sheetUuid) {
		this.sheetUuid = sheetUuid;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public int onPacket(PacketBuff packetBuff) {
		// Fields not set through the setters are sent as null strings or zero numbers.
		packetBuff.putString("user_id", userId);
		packetBuff.putString("sheet_uuid", sheetUuid);
		packetBuff.putLong("client_id", clientId);
		packetBuff.putInt("evaluate_star", evaluateStar);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff packetBuff) {
		return parseResult(packetBuff);
	}

}
