/*
 * Requests the current emergency-consultation board for one user and splits the reply into three
 * lists plus a set of scalar status values, all gathered into one QuickRecordListResult. The
 * caller must set the user id before the request is sent and before the reply is parsed. onPacket
 * writes it as user_id, and parseQuickRecordList also stamps it into every RecordQuickDbBean. The
 * three array sections are parsed one after another with the same pattern: record the array length
 * as the count, convert each entry inside its own try block, then store the finished list on the
 * result.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.InvalidProtocolBufferException;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.db.bean.QuickRecordCancelBean;
import com.pribelio.doctor.db.bean.RecordQuickDbBean;
import com.pribelio.doctor.protocol.bean.QuickRecordListResult;
import com.pribelio.doctor.protocol.bean.QuickRecordQueueBean;

import java.util.ArrayList;
import java.util.List;

public class QuickRecordListRequest extends Request {
	/**
	 * Sent with the request and copied into each parsed record bean; it is null if setUserId was
	 * never called.
	 */
	private String userId ;
	public QuickRecordListRequest(Context context) {
		super(context);
		setCmdId(91) ;
	}
	
	/**
	 * The top-level scalar reads sit outside any try block, so an exception from one of them
	 * leaves this method. A bad list entry, by contrast, only drops that entry.
	 */
	public QuickRecordListResult parseQuickRecordList(PacketBuff buff) {
		QuickRecordListResult quickRecordListResult = new QuickRecordListResult() ;
		
		List<RecordQuickDbBean> recordQuikList = new ArrayList<RecordQuickDbBean>() ;
		List<QuickRecordQueueBean> quickRecordQueueList = new ArrayList<QuickRecordQueueBean>() ;
		List<QuickRecordCancelBean> quickRecordCancelList = new ArrayList<QuickRecordCancelBean>() ;
		
		long onlineDuration = buff.getLong("online_duration") ;
		long totalDuration = buff.getLong("total_duration") ;
		int waitingNum = buff.getInt("wait_cnt") ;
		int onlineDurationPerOrder = buff.getInt("duration_per_order") ;
		int overTimeState = buff.getInt("over_time_state") ;
		int offlineType = buff.getInt("offline_type") ;
		int isEmergencyOpen = buff.getInt("is_emergency_open") ;
		
		quickRecordListResult.setOnlineDuration(onlineDuration);
		quickRecordListResult.setTotalDuration(totalDuration);
		quickRecordListResult.setWaitCnt(waitingNum);
		quickRecordListResult.setDurationPerOrder(onlineDurationPerOrder);
		quickRecordListResult.setOverTimeState(overTimeState);
		quickRecordListResult.setOfflineType(offlineType);
		quickRecordListResult.setIsEmergencyOpen(isEmergencyOpen);
		
		// 急诊记录列表
		ProtocolEntityArray protocolRecordQuickArray = buff.getEntityArray("response_list");
		// The count stored on the result is the raw array length, so it still counts entries that
		// are later skipped because their reads threw. For example, three entries with one failing
		// give a count of 3 and a list of 2.
		int recordCount = protocolRecordQuickArray.length() ;
		quickRecordListResult.setRecordCnt(recordCount);
		for (int index = 0 ; index < recordCount ; index++) {
			try {
				ProtocolEntity protocolRecordQuick = protocolRecordQuickArray.get(index);
				String sheet_uuid = protocolRecordQuick.getString("sheet_uuid") ;
				String create_time = protocolRecordQuick.getString("create_time") ;
				int record_status = protocolRecordQuick.getInt("record_state") ;
				long friend_id = protocolRecordQuick.getLong("friend_id") ;
				String friend_name = protocolRecordQuick.getString("friend_name") ;
				String friend_headUrl = protocolRecordQuick.getString("friend_headUrl") ;
				String location = protocolRecordQuick.getString("location") ;
				String evaluate_star = protocolRecordQuick.getString("evaluate_star") ;
				long current_order_duration = protocolRecordQuick.getLong("current_order_duration") ; 
				int is_paid = protocolRecordQuick.getInt("is_paid") ;
				int consulter_id = protocolRecordQuick.getInt("consulter_id") ;
				String consulter_name = protocolRecordQuick.getString("consulter_name") ;
				String consulter_avatar = protocolRecordQuick.getString("consulter_avatar") ;
				int consulter_gender = protocolRecordQuick.getInt("consulter_gender") ;
				String consulter_age = protocolRecordQuick.getString("consulter_age") ;
				String consulter_date = protocolRecordQuick.getString("consulter_date") ;
				int consulter_type = protocolRecordQuick.getInt("consulter_type") ;
				int patient_type = protocolRecordQuick.getInt("patient_type") ;
				int is_vip = protocolRecordQuick.getInt("is_vip") ;
				String disease_pic_list = protocolRecordQuick.getString("disease_pic_list") ;
				String disease_desp = protocolRecordQuick.getString("disease_desp") ;
				int is_first_question = protocolRecordQuick.getInt("is_first_question") ;
				String case_desc = protocolRecordQuick.getString("case_desc") ;
				int allergy_state = protocolRecordQuick.getInt("allergy_state") ;
				String allergy_desc = protocolRecordQuick.getString("allergy_desc") ;
				
				// create_time arrives as a string. Tools.parseTimeOrNow turns it into a long, and
				// the bean receives that long as a decimal string rather than the original text.
				long start_create_time = Tools.parseTimeOrNow(create_time) ;
				// The arguments are positional, and this constructor takes the request's userId
				// plus a literal 0 after current_order_duration. The order here must stay in step
				// with the RecordQuickDbBean constructor's parameters.
				RecordQuickDbBean recordQuickDbBean = new RecordQuickDbBean(sheet_uuid, record_status, userId, friend_id, String.valueOf(start_create_time), friend_headUrl, friend_name, location, evaluate_star, current_order_duration, 0, is_paid, consulter_id, consulter_name, consulter_avatar, consulter_gender, consulter_age, consulter_date, consulter_type, patient_type, is_vip, disease_pic_list, disease_desp, is_first_question, case_desc, allergy_state, allergy_desc);
				
				recordQuikList.add(recordQuickDbBean) ;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		quickRecordListResult.setRecordList(recordQuikList);
		
		// 急诊预约排队列表
		ProtocolEntityArray protocolRecordQuickQueueArray = buff.getEntityArray("queue_list") ;
		// Same count rule as the record list: the queue count is the array length, regardless of
		// how many entries survive parsing.
		int queueCount = protocolRecordQuickQueueArray.length() ;
		quickRecordListResult.setQueueCnt(queueCount);
		for (int index = 0 ; index < queueCount ; index++) {
			try {
				ProtocolEntity protocolRecordQuickQueue = protocolRecordQuickQueueArray.get(index) ;
				long friend_id = protocolRecordQuickQueue.getLong("friend_id") ;
				String friend_name = protocolRecordQuickQueue.getString("friend_name") ;
				String friend_headUrl = protocolRecordQuickQueue.getString("friend_headUrl") ;
				String sheet_uuid = protocolRecordQuickQueue.getString("sheet_uuid") ;
				int count_down_duration = protocolRecordQuickQueue.getInt("count_down_duration") ;
				
				// The constructor takes the values in a different order than they are read, with
				// the head image URL first.
				QuickRecordQueueBean recordQuickQueueBean = new QuickRecordQueueBean(friend_headUrl, friend_id, friend_name, sheet_uuid, count_down_duration); 
				
				quickRecordQueueList.add(recordQuickQueueBean) ;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		quickRecordListResult.setQueueList(quickRecordQueueList);
		
		// 急诊取消列表
		ProtocolEntityArray protocolRecordQuickCancelArray = buff.getEntityArray("cancel_list") ;
		int cancelCount = protocolRecordQuickCancelArray.length() ;
		quickRecordListResult.setCancelCnt(cancelCount);
		for (int index = 0 ; index < cancelCount ; index++) {
			try {
				ProtocolEntity protocolRecordQuickCancel = protocolRecordQuickCancelArray.get(index) ;
				long friend_id = protocolRecordQuickCancel.getLong("friend_id") ;
				String friend_name = protocolRecordQuickCancel.getString("friend_name") ;
				String friend_headUrl = protocolRecordQuickCancel.getString("friend_headUrl") ;
				String sheet_uuid = protocolRecordQuickCancel.getString("sheet_uuid") ;
				int cancel_type = protocolRecordQuickCancel.getInt("cancel_type") ;
				String create_time = protocolRecordQuickCancel.getString("create_time") ;
				String location = protocolRecordQuickCancel.getString("location") ;
				
				// Cancel entries get the same time conversion as records, with the create_time
				// variable reused to hold the converted value.
				create_time = String.valueOf(Tools.parseTimeOrNow(create_time)) ;
				QuickRecordCancelBean recordQuickCancelBean = new QuickRecordCancelBean(cancel_type, friend_headUrl, friend_id, friend_name, sheet_uuid, location, create_time) ;
				quickRecordCancelList.add(recordQuickCancelBean) ;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		// Each of the three setters receives a list created at the top of this method, so an empty
		// section gives an empty list, not null.
		quickRecordListResult.setCancelList(quickRecordCancelList);
		
		return quickRecordListResult ;
	}
	
	public void setUserId(String userId) {
		this.userId = userId ;
	}
	@Override
	public int onPacket(PacketBuff packet) {
		packet.putString("user_id", userId);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff packet) {
		return parseQuickRecordList(packet);
	}

}
