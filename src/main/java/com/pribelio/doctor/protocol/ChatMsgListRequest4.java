/*
 * Asks the server, under command 174, for chat messages matching a user, a message id and a client
 * id, and turns the reply into a list of ChatMsg. onPacket writes the three fields, so the setters
 * must be called before the request is packed. parserResponse hands the reply to parseChatMsgs.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.InvalidProtocolBufferException;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ChatMsg;

import java.util.ArrayList;

public class ChatMsgListRequest4 extends Request {
	private String userId;
	private long msgId;
	private long clientId;

	public ChatMsgListRequest4(Context context) {
		super(context);
		setCmdId(174);
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("user_id", userId);
		buff.putLong("msg_id", msgId);
		buff.putLong("client_id", clientId);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff buff) {
		return parseChatMsgs( buff);
	}

	public ArrayList<ChatMsg> parseChatMsgs(PacketBuff buff) {
		ArrayList<ChatMsg> messages = new ArrayList<ChatMsg>();
		// The count is read and discarded. The loop length comes from the array itself.
		buff.getInt("msg_cnt");
		ProtocolEntityArray msgArray = buff.getEntityArray("msg_list");
		int size = msgArray.length();
		for (int i = 0; i < size; i++) {
			// An entry that throws a RuntimeException while being read is logged and skipped, so a
			// bad entry drops only itself and the rest of the list is still returned.
			try {
				ProtocolEntity entity = msgArray.get(i);
				long msg_id = entity.getLong("msg_id");
				// This local shadows the clientId field, which parsing never touches.
				long clientId = entity.getLong("client_id");
				String msgContent = entity.getString("msg_content");
				int msgDirect = entity.getInt("msg_direct");
				String createTime = entity.getString("create_time");

				ChatMsg msg = new ChatMsg();
				msg.setMsgId(msg_id);
				msg.setClientId(clientId);
				msg.setMsgContent(msgContent);
				msg.setMsgDirect(msgDirect);
				msg.setCreateTime(createTime);
				messages.add(msg);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return messages;

	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setClientId(long clientId) {
		this.clientId = clientId;
	}
}
