/*
 * Loads the message history of one sheet under command 86. The caller sets user id, message id and
 * sheet uuid through the setters, and onPacket writes all three into the buffer; any left unset
 * goes out as null or 0. parserResponse turns the msg_list array into a list of ChatMsg.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.InvalidProtocolBufferException;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.protocol.bean.ChatMsg;

import java.util.ArrayList;

public class ChatMsgListRequest3 extends Request {
	private String userId;
	private long msgId;
	private String sheetUuid;

	public ChatMsgListRequest3(Context context) {
		super(context);
		setCmdId(86);
	}

	/**
	 * The list follows the order of msg_list, and it comes back empty, not null, when the array
	 * has no entries.
	 */
	public ArrayList<ChatMsg> parseMsgList(PacketBuff in) {
		ArrayList<ChatMsg> chatMsgList = new ArrayList<ChatMsg>();
		in.getInt("msg_cnt");
		ProtocolEntityArray msgListArray = in.getEntityArray("msg_list");
		final int len = msgListArray.length();
		for (int i = 0; i < len; i++) {
			// Each entry is parsed inside its own try. An entry whose read throws a
			// RuntimeException is skipped after its stack trace is printed, and the loop goes on
			// with the next one. With three entries where the second fails, two ChatMsg come back.
			try {
				final ProtocolEntity entity = msgListArray.get(i);

				final long msgId = entity.getLong("msg_id");
				final String uuid = entity.getString("sheet_uuid");
				final int msgType = entity.getInt("msg_type");
				final String msgContent = entity.getString("msg_content");
				final int msgDirect = entity.getInt("msg_direct");
				final String createTime = entity.getString("create_time");
				final long fromId = entity.getLong("from_id");
				final long toId = entity.getLong("to_id");
				final int recordState = entity.getInt("record_state");
				final int contentType = entity.getInt("content_type");
				final long voiceDuration = entity.getLong("voice_duration");
				final int isVisiable = entity.getInt("is_visiable");
				LogUtil.verbose("xu","cmd=86,获取某个急诊单的历史消息列表GetSingleQuickRecordMsgListRequest---isVisiable:"+isVisiable+",msgId:"+msgId);
				// The create time string passes through Tools.parseTimeOrNow, and that result is
				// stored as a string via String.valueOf.
				ChatMsg chatMsg = new ChatMsg(msgId, uuid, msgType, msgContent,
						msgDirect, String.valueOf(Tools.parseTimeOrNow(createTime)),
						fromId, toId, recordState, contentType,
						voiceDuration,isVisiable);
				chatMsgList.add(chatMsg);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return chatMsgList;

	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public void setSheetUuid(String sheetUuid) {
		this.sheetUuid = sheetUuid;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("user_id", userId);
		buff.putLong("msg_id", msgId);
		buff.putString("sheet_uuid", sheetUuid);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff buff) {
		return parseMsgList(buff);
	}

}
