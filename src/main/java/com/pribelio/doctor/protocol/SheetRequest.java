/*
 * Sends a user id and sheet UUID under command 92 and returns the reply's ret code and ret_msg as
 * a ResultStatus. No other reply key is read.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ResultStatus;

public class SheetRequest extends Request {

	private String userId;
	private String sheetUuid;

	public SheetRequest(Context context) {
		super(context);
		setCmdId(92);
	}

	@Override
	public int onPacket(PacketBuff buff) {
		// Both values come only from the setters, so an unset one is still null when packed.
		buff.putString("user_id",userId);
		buff.putString("sheet_uuid",sheetUuid);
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

	public void setSheetUuid(String sheetUuid){
		this.sheetUuid = sheetUuid;
	}
}
