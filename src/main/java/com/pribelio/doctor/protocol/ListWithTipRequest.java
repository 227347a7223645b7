/*
 * Sends command 166 with user_id and returns the reply's list JSON and tip joined into one string.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

/**
 * 
 * 类功能描述：获取列表 JSON 及提示语，返回格式为 "列表JSON##提示语"
 *
 */
public class ListWithTipRequest extends Request {
	String userId;
	public ListWithTipRequest(Context context) {
		super(context);
		setCmdId(166);
	}

	public String parseListWithTip(PacketBuff buff) {
		String tip = buff.getString("tip");
		String listJsonStr = buff.getString("list_json");
		// With list "[]" and tip "ok" the result is "[]##ok"; a null part becomes the text "null"
		// in the joined string.
		return listJsonStr + "##" + tip;
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("user_id", userId);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff reader) {
		return parseListWithTip(reader);
	}

	public void setUserId(String userId) {
		this.userId = userId;
		
	}
}
