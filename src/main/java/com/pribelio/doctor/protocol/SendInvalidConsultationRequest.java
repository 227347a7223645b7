/*
 * Request with command id 0x28 that sends a user id, sheet id, friend id and type. It reads back a
 * message id, a return code, an error code and a return message into a
 * SendInvalidConsultationEntity.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

import java.io.Serializable;

public class SendInvalidConsultationRequest extends Request {
	private String userId;
	private long sheetId;
	private long friendId;
	private int type;
	
	public SendInvalidConsultationRequest(Context context) {
		super(context);
		this.setCmdId(0x28);
	}

	/**
	 * Reads all four reply fields first, then builds the entity through its full constructor.
	 */
	public SendInvalidConsultationEntity parseResult(PacketBuff packetBuff) {
		long msgId = packetBuff.getLong("msg_id");
		int ret = packetBuff.getInt("ret");
		int errCode = packetBuff.getInt("err_code");
		String retMsg = packetBuff.getString("ret_msg");
		SendInvalidConsultationEntity entity = new SendInvalidConsultationEntity(msgId, ret, errCode, retMsg);
		return entity;

	}

	/**
	 * Non-static inner class holding the four reply values. It can only be created through an
	 * instance of the request, as parseResult does.
	 */
	public class SendInvalidConsultationEntity implements Serializable {
		private long msgId;
		private int ret;
		private int errCode;
		private String retMsg;

		
		public SendInvalidConsultationEntity(long msgId, int ret, int errCode,
				String retMsg) {
			super();
			this.msgId = msgId;
			this.ret = ret;
			this.errCode = errCode;
			this.retMsg = retMsg;
		}

		public int getErrCode() {
			return errCode;
		}

		public long getMsgId() {
			return msgId;
		}

		public int getRet() {
			return ret;
		}

		public String getRetMsg() {
			return retMsg;
		}

		public void setErrCode(int errCode) {
			this.errCode = errCode;
		}

		public void setMsgId(long msgId) {
			this.msgId = msgId;
		}

		public void setRet(int ret) {
			this.ret = ret;
		}

		public void setRetMsg(String retMsg) {
			this.retMsg = retMsg;
		}

	}

	public void setType(int type) {
		this.type = type;
	}
	
	public void setSheetId(long sheetId) {
		this.sheetId = sheetId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setFriendId(long friendId) {
		this.friendId = friendId;
	}

	@Override
	public int onPacket(PacketBuff packetBuff) {
		packetBuff.putString("user_id", userId);
		packetBuff.putLong("sheet_id", sheetId);
		packetBuff.putLong("friend_id", friendId);
		// type is sent as given; it is 0 when setType has not been called.
		packetBuff.putInt("type", type);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff packetBuff) {
		return parseResult(packetBuff);
	}

}
