/*
 * Builds the command 122 packet from user_id and client_id. The reply is parsed by
 * RecordListRequest's record-list parser into the same RecordListResult type as command 41. The
 * context is kept for constructing that parser.
 */
package com.pribelio.doctor.request;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.RecordListRequest;

/**
 * Request for command 122: the consultation summaries of one user (client_id); the reply carries a
 * record_list read the same way as command 41.
 */
public class FriendSummaryRequest extends Request {

	private Context context;
	private String userId;
	private int clientId;

	public FriendSummaryRequest(Context context) {
		super(context);
		this.context = context;
		setCmdId(122);
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("user_id", userId);
		// The int client id is widened to long on the wire, so ids above the int range cannot be
		// requested here.
		buff.putLong("client_id", clientId);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff buff) {
		RecordListRequest listParser = new RecordListRequest(context);
		listParser.setUserId(userId);
		return listParser.parseRecordList(buff);
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}
}
