/*
 * Asks the server, under command 165, for the question state of one sheet. onPacket sends the
 * sheet id set by setSheetId, and parserResponse maps the reply's six counters and flags into a
 * UserAskQuestionStateEntity. Call setSheetId before onPacket, or the id sent is 0.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.UserAskQuestionStateEntity;

public class AskQuestionStateRequest extends Request {
	long sheetId;
	public AskQuestionStateRequest(Context context) {
		super(context);
		setCmdId(165);
	}
	
	public UserAskQuestionStateEntity parseAskState(PacketBuff in) {
		
		UserAskQuestionStateEntity entity = new UserAskQuestionStateEntity();
		entity.setLeftCount(in.getInt("left_count"));
		entity.setTotalCount(in.getInt("total_count"));
		entity.setIsNewUserVersion(in.getInt("is_new_user_version"));
		entity.setAdd_reply_count(in.getInt("add_reply_count"));
		entity.setAnswer_reply_status(in.getInt("answer_reply_status"));
		entity.setClient_support_reply(in.getInt("client_support_reply"));
		return entity;
	}

	public void setSheetId(long sheetId) {
		this.sheetId = sheetId;
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putLong("sheet_id", sheetId);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff buff) {
		// The entity is returned typed as Object, so a caller must cast it back to
		// UserAskQuestionStateEntity.
		return parseAskState(buff);
	}

}
