/*
 * Sets a remark name on a focus entry under command 130, sending only focus_id and remark_name.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

public class FocusRemarkRequest extends Request {

	private int focusId;
	private String remarkName;

	public FocusRemarkRequest(Context context) {
		super(context);
		setCmdId(130);
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putInt("focus_id", focusId);
		buff.putString("remark_name", remarkName);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff buff) {
		return parseSuccess( buff);
	}

	/**
	 * Returns true without reading the reply, so any reply that reaches this parser counts as
	 * success.
	 */
	public Boolean parseSuccess(PacketBuff buff) {
		return true;
	}

	public void setFocusId(int focusId) {
		this.focusId = focusId;
	}

	public void setRemarkName(String remarkName) {
		this.remarkName = remarkName;
	}
}
