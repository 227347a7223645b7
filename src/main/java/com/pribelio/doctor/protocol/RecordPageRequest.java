/*
 * Builds the command 49 packet from user_id, client_id, page_index and page_count. The reply is
 * handed to RecordListRequest's record-list parser, so pages come back as the same
 * RecordListResult type as command 41. The context is kept because that parser is constructed from
 * it.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.RecordListResult;

/**
 * Request for command 49: one page of a user's consultation records; the reply carries a
 * record_list read the same way as command 41.
 */
public class RecordPageRequest extends Request {

	private Context context;
	private String userId;
	private long clientId;
	private int page;
	private int pageSize;

	public RecordPageRequest(Context context) {
		super(context);
		this.context = context;
		setCmdId(49);
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("user_id", userId);
		buff.putLong("client_id", clientId);
		buff.putInt("page_index", page);
		buff.putInt("page_count", pageSize);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff buff) {
		// A RecordListRequest is created only to reuse its parseRecordList. It is given the same
		// userId before parsing, so it sees the user this page was requested for.
		RecordListRequest listParser = new RecordListRequest(context);
		listParser.setUserId(userId);
		RecordListResult result = listParser.parseRecordList(buff);
		return result;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setClientId(long clientId) {
		this.clientId = clientId;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
