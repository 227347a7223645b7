/*
 * Builds the command-150 request for a user's evaluation list and parses the reply into a
 * MyEvaluationListResult. onPacket writes userId, type, pageIndex and pageCount, each as set
 * beforehand or null/0 by default. parserResponse calls parseEvaluationList, which builds one
 * MyEvaluationBean per evaluate_list entry.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.InvalidProtocolBufferException;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.MyEvaluationBean;
import com.pribelio.doctor.protocol.bean.MyEvaluationListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类功能描述：获取我的评价列表
 *
 */
public class MyEvaluationListRequest2 extends Request {
	private String userId;
	private int type;
	private int pageIndex;
	private int pageCount;
	
	public MyEvaluationListRequest2(Context context) {
		super(context);
		setCmdId(150);
	}

	public MyEvaluationListResult parseEvaluationList(PacketBuff buff) {
		MyEvaluationListResult result = new MyEvaluationListResult();
		List<MyEvaluationBean> list = new ArrayList<MyEvaluationBean>();
		// The evaluate_cnt value is read but not kept. evaluateCnt below is the array length, set
		// before the loop, so with 3 entries and one failing it is 3 while the list holds 2.
		buff.getInt("evaluate_cnt");
		ProtocolEntityArray array = buff.getEntityArray("evaluate_list");
        int len = array.length();
        result.setEvaluateCnt(len);
        for (int i = 0; i < len; i++) {
            // A RuntimeException on an entry is printed and only that entry is dropped.
            try {
				ProtocolEntity entity = array.get(i);
				int evalType = entity.getInt("type");
				long sheetId = entity.getLong("sheet_id");
				String sheetId_uuid = entity.getString("sheet_uuid");
				long friendId = entity.getLong("friend_id");
				String friendName = entity.getString("friend_name");
				String friendHeadUrl = entity.getString("friend_headUrl");
				String evalContent = entity.getString("sheet_summary");
				int score = entity.getInt("score");
				String time = entity.getString("create_time");
				// The constructor order differs from the read order: time, head URL, friend id,
				// name, score, sheet id, summary, uuid, type. This call must stay in step with the
				// MyEvaluationBean constructor.
				MyEvaluationBean bean = new MyEvaluationBean(time, friendHeadUrl, friendId, friendName, score, sheetId, evalContent, sheetId_uuid, evalType);
				list.add(bean);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
        }
        result.setEvaluateList(list);
        return result;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("user_id", userId);
		buff.putInt("type", type);
		buff.putInt("page_index", pageIndex);
		buff.putInt("page_count", pageCount);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff reader) {
		return parseEvaluationList(reader);
	}
}
