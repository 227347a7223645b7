/*
 * Builds the request for one sheet's chat message history and turns the reply into ChatMsg
 * objects. The caller sets the user id, message id and sheet id through the setters. onPacket
 * writes them into the outgoing packet under user_id, msg_id and sheet_id, and parserResponse
 * hands the reply packet to parseChatMsgList. Any field left unset goes out with its Java default
 * of 0 or null.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.InvalidProtocolBufferException;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.protocol.bean.ChatMsg;

import java.util.ArrayList;

public class ChatMsgListRequest2 extends Request {
	/**
	 * These request fields are read only by onPacket and keep whatever the setters last stored, so
	 * one instance reuses the same values for every packet it builds.
	 */
	private long msgId ;
	private String userId ;
	private long sheetId ;
	
	public ChatMsgListRequest2(Context context) {
		super(context);
		setCmdId(154) ;
	}

	/**
	 * Walks the msg_list array in order, reads each entry's fields by wire name and passes them
	 * positionally to the ChatMsg constructor, so the argument order there must match that
	 * constructor's parameters. The loop bound is the array's own length, not the msg_cnt value
	 * read just before it. An entry whose reads throw a RuntimeException is printed and skipped,
	 * so the list can be shorter than the array. An empty array yields an empty list rather than
	 * null.
	 */
	public ArrayList<ChatMsg> parseChatMsgList(PacketBuff packet) {
		ArrayList<ChatMsg> chatMsgList = new ArrayList<ChatMsg>() ;
		
		packet.getInt("msg_cnt") ;
		ProtocolEntityArray chatMsgListArray = packet.getEntityArray("msg_list") ;
		int listlength = chatMsgListArray.length() ;
		for (int index = 0 ; index < listlength ; index++) {
			try {
				ProtocolEntity chatMsgListArrayOne = chatMsgListArray.get(index) ;
				long msg_id = chatMsgListArrayOne.getLong("msg_id") ;
				long sheet_id = chatMsgListArrayOne.getLong("sheet_id") ;
				int record_type = chatMsgListArrayOne.getInt("record_type") ;
				int msg_type = chatMsgListArrayOne.getInt("msg_type") ;
				String msg_content = chatMsgListArrayOne.getString("msg_content") ;
				String symp_list = chatMsgListArrayOne.getString("symp_list") ;
				String pic_list = chatMsgListArrayOne.getString("pic_list") ;
				String start_time = chatMsgListArrayOne.getString("start_time") ;
				String duration = chatMsgListArrayOne.getString("duration") ;
				String doctor_analysis = chatMsgListArrayOne.getString("doctor_analysis") ;
				String doctor_advice = chatMsgListArrayOne.getString("doctor_advice") ;
				int msg_direct = chatMsgListArrayOne.getInt("msg_direct") ;
				String create_time = chatMsgListArrayOne.getString("create_time") ;
				long from_id = chatMsgListArrayOne.getLong("from_id") ;
				long to_id = chatMsgListArrayOne.getLong("to_id") ;
				int record_state = chatMsgListArrayOne.getInt("record_state") ;
				int content_type = chatMsgListArrayOne.getInt("content_type") ;
				long record_last_rsp_time = chatMsgListArrayOne.getLong("record_last_rsp_time") ;
				long voice_duration = chatMsgListArrayOne.getLong("voice_duration") ;
				String feedback_resource = chatMsgListArrayOne.getString("feedback_resource") ;
				int isVisiable = chatMsgListArrayOne.getInt("is_visiable") ;
				
				int is_withdraw = chatMsgListArrayOne.getInt("is_withdraw");
				
				LogUtil.verbose("dev", "获取某个免费问诊单的历史消息列表---is_visiable:" + isVisiable + ",,,msgId:" + msg_id + ",,,msgType:" + msg_type);
				ChatMsg chatMsg = new ChatMsg(msg_id, sheet_id, record_type, msg_type, msg_content, symp_list, pic_list, start_time, duration, doctor_analysis, doctor_advice, msg_direct, create_time, from_id, to_id, record_state, content_type, record_last_rsp_time, voice_duration, feedback_resource, isVisiable, is_withdraw);
				
				chatMsgList.add(chatMsg) ;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		
		return chatMsgList ;
	}
	
	public void setMsgId(long msgId) {
		this.msgId = msgId ;
	}
	public void setUserId(String userId) {
		this.userId = userId ;
	}
	
	public void setSheetId(long sheetId) {
		this.sheetId = sheetId ;
	}
	
	@Override
	public int onPacket(PacketBuff packet) {
		packet.putString("user_id", userId);
		packet.putLong("msg_id", msgId);
		packet.putLong("sheet_id", sheetId);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff packet) {
		return parseChatMsgList(packet);
	}
}
