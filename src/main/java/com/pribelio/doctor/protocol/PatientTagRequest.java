/*
 * Sends a tag id and tag value under command 132 and returns the reply's ret code and ret_msg text
 * as a ResultStatus.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ResultStatus;

public class PatientTagRequest extends Request {

    private int tagId;
	private String tagValue;

	public PatientTagRequest(Context context) {
		super(context);
		setCmdId(132);
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putInt("tag_id", tagId);
		buff.putString("tag_value", tagValue);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff buff) {
		return parseResult( buff);
	}

	/**
	 * The code and message are copied as sent, and interpreting the code is left to the caller.
	 */
	public ResultStatus parseResult(PacketBuff buff) {
		ResultStatus resultStatus = new ResultStatus();
		resultStatus.setCode(buff.getInt("ret"));
		resultStatus.setMessage(buff.getString("ret_msg"));
		return resultStatus;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public void setTagValue(String tagValue) {
		this.tagValue = tagValue;
	}
}
