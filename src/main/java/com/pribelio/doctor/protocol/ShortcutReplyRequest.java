/*
 * Sends every reply-template field set through the setters, from user id to update date, and
 * parses the server's copy of the template into a ShortcutReplyDbBean.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.db.bean.ShortcutReplyDbBean;

/**
 * cmd=55,操作回复模板
 */
public class ShortcutReplyRequest extends Request {
	/**
	 * These fields are only written out by onPacket. parseShortcutReply reads into locals of the
	 * same names, which shadow them, so parsing leaves the fields unchanged.
	 */
	private String userId;
	private long replyId;  
	private String replyContent;
	private int replyType;
	private String labelIds;
	private String collectDate; 
	private String updateDate;


	public ShortcutReplyRequest(Context context) {
		super(context);
		setCmdId(55);
	}

	public ShortcutReplyDbBean parseShortcutReply(PacketBuff in) {
		long replyId = in.getLong("reply_id");
		String replyContent = in.getString("reply_content");
		int replyType = in.getInt("reply_type");
		String labelIds = in.getString("label_ids");
		String collectDate = in.getString("collect_date");
		String updateDate = in.getString("update_date");

		// Constructor arguments go in the order content, collect date, label ids, update date,
		// reply id, reply type, which differs from the read order. Both dates pass through
		// Tools.parseTimeOrNow and are stored as strings.
		ShortcutReplyDbBean shortcutReplyDbBean = new ShortcutReplyDbBean(replyContent,
				String.valueOf(Tools.parseTimeOrNow(collectDate)), labelIds,
				String.valueOf(Tools.parseTimeOrNow(updateDate)),replyId, replyType);
		
		return shortcutReplyDbBean;
	}

	public void setReplyType(int replyType) {
		this.replyType = replyType;
	}

	public void setReplyId(long replyId) {
		this.replyId = replyId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setLabelIds(String labelIds) {
		this.labelIds = labelIds;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public void setCollectDate(String collectDate) {
		this.collectDate = collectDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("user_id", userId);   // 用户id
		buff.putLong("reply_id", replyId);
		buff.putString("reply_content", replyContent);
		buff.putInt("reply_type", replyType); 
		buff.putString("label_ids", labelIds);
		// Dates are sent as the raw strings given to the setters, while the reply's dates are
		// converted during parsing.
		buff.putString("collect_date", collectDate);
		buff.putString("update_date", updateDate); 
		return 0;
	}

	

	@Override
	public Object parserResponse(PacketBuff buff) {
		return parseShortcutReply(buff);
	}

}
