/*
 * Sends a user id, sheet UUID and client id under command 82 and returns the sheet_uuid string
 * from the reply.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

public class SheetUuidRequest extends Request {

	private String userId;
	private String sheetUuid;
    private long clientId;

	public SheetUuidRequest(Context context) {
		super(context);
		setCmdId(82);
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("user_id",userId);
		buff.putString("sheet_uuid",sheetUuid);
        buff.putLong("client_id",clientId);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff buff) {
		return parseSheetUuid( buff);
	}

	/**
	 * The reply value is returned as is, with no comparison to the UUID this request sent.
	 */
	public String parseSheetUuid(PacketBuff buff) {
		return buff.getString("sheet_uuid");
	}

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public void setSheetUuid(String sheetUuid) {
		this.sheetUuid = sheetUuid;
	}

	public void setUserId(String userId){
		this.userId = userId;
	}
}
