/*
 * Fetches the prompt for one call under command 134. onPacket sends the call id from setCallId,
 * and the reply comes back as an ItemBean.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ItemBean;

public class CallPromptRequest extends Request{

	long callId;
	public CallPromptRequest(Context context){
		super(context);
		setCmdId(134);
	}
	
	/**
	 * Reuses ItemBean's generic slots: the is_prompt flag goes into id and the prompt text into
	 * name, so readers must look there for them.
	 */
	public ItemBean parseCallPrompt(PacketBuff buff){
		ItemBean bean = new ItemBean();
		int isPrompt = buff.getInt("is_prompt");
		bean.setId(isPrompt);
		String content = buff.getString("prompt_content");
		bean.setName(content);
		return bean;
	}
	
	public void setCallId(long callId) {
		this.callId = callId;
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putLong("call_id", callId);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff buff) {
		return parseCallPrompt(buff);
	}

}
