/*
 * Loads one page of a user's saved shortcut replies and converts each entry of reply_list into a
 * ShortcutReplyDbBean inside a ShortcutReplyListResult. setUserId and setPageIndex supply the
 * values onPacket sends, and the page index stays 0 if never set.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.InvalidProtocolBufferException;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.db.bean.ShortcutReplyDbBean;
import com.pribelio.doctor.protocol.bean.ShortcutReplyListResult;

import java.util.ArrayList;
import java.util.List;

public class ShortcutReplyListRequest extends Request {
	private int pageIndex ;
	private String userId ;
	public ShortcutReplyListRequest(Context context) {
		super(context);
		setCmdId(54) ;
	}

	public ShortcutReplyListResult parseShortcutReplyList(PacketBuff packet) {
		ShortcutReplyListResult shortcutReplyListResult = new ShortcutReplyListResult() ;
		List<ShortcutReplyDbBean> shortcutReplyList = new ArrayList<ShortcutReplyDbBean>() ;
		
		packet.getInt("reply_cnt") ;
		ProtocolEntityArray replyListArray = packet.getEntityArray("reply_list") ;
		int listCnt = replyListArray.length() ;
		// The reply count is the array length, not reply_cnt, and it includes entries dropped when
		// their reads throw.
		shortcutReplyListResult.setReplyCnt(listCnt);
		for (int index = 0 ; index < listCnt ; index++) {
			try {
				ProtocolEntity replyListArrayOne = replyListArray.get(index) ;
				long reply_id = replyListArrayOne.getLong("reply_id") ;
				String reply_content = replyListArrayOne.getString("reply_content") ;
				int reply_type = replyListArrayOne.getInt("reply_type") ;
				String label_ids = replyListArrayOne.getString("label_ids") ;
				String collect_date = replyListArrayOne.getString("collect_date") ;
				String update_date = replyListArrayOne.getString("update_date") ;

				// Both dates come back as strings and are replaced by the decimal string of the
				// long that Tools.parseTimeOrNow returns. The bean therefore stores a number as
				// text rather than the original date text.
				collect_date = String.valueOf(Tools.parseTimeOrNow(collect_date)) ;
				update_date = String.valueOf(Tools.parseTimeOrNow(update_date)) ;
				
				// Arguments follow the ShortcutReplyDbBean constructor, with content first and id
				// and type last, not the order in which the fields are read.
				ShortcutReplyDbBean shortcutReplyDbBean = new ShortcutReplyDbBean(reply_content, collect_date, label_ids, update_date, reply_id, reply_type) ;
				
				shortcutReplyList.add(shortcutReplyDbBean) ;
			} catch (RuntimeException e) {
				// A failing entry is printed and skipped, and the remaining entries are still
				// parsed.
				e.printStackTrace();
			}
		}
		shortcutReplyListResult.setReplyList(shortcutReplyList);
		
		return shortcutReplyListResult ;
	}
	
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex ;
	}
	
	public void setUserId(String userId) {
		this.userId = userId ;
	}
	
	@Override
	public int onPacket(PacketBuff packet) {
		packet.putString("user_id", userId);
		packet.putInt("page_index", pageIndex);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff packet) {
		return parseShortcutReplyList(packet);
	}

}
