/*
 * Requests a page of consultation records for a user and converts the reply's record_list into
 * RecordDbBean objects wrapped in a RecordListResult. Six request fields are set through setters
 * and written by onPacket, and none has a default beyond Java's 0 or null, so the caller decides
 * which values go out. The parse step also copies this request's userId into every bean, so the
 * same instance that sent the request should parse its reply.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.InvalidProtocolBufferException;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.protocol.bean.RecordListResult;

import java.util.ArrayList;
import java.util.List;

public class RecordListRequest extends Request {
	/**
	 * These values go out verbatim in onPacket under request_type, record_last_rsp_time,
	 * update_type, page_index and client_id.
	 */
	private int requestType; 
	private long  recordLastRspTime; 
	private int updateType;
	private String userId ;
	private int page;
	private String clientId;
	public RecordListRequest(Context context) {
		super(context);
		setCmdId(41) ;
	}
	/**
	 * Reads every field of each entry by wire name in a fixed order and feeds them positionally
	 * into the RecordDbBean constructor, whose parameter order differs from the read order. Adding
	 * a field therefore means changing both the read and the argument list at matching places. An
	 * entry that throws a RuntimeException during its reads is printed and skipped, and the rest
	 * are still parsed.
	 */
	public RecordListResult parseRecordList(PacketBuff packet) {
		RecordListResult recordListResult = new RecordListResult() ;
		List<RecordDbBean> recordList = new ArrayList<RecordDbBean>() ;
		
		packet.getInt("record_cnt") ;
		ProtocolEntityArray recordListArray = packet.getEntityArray("record_list") ;
		int listLength = recordListArray.length() ;
		// The count on the result is the array length, set before parsing, so it can exceed the
		// size of the final list when entries are skipped.
		recordListResult.setRecordCnt(listLength);
		for (int index = 0 ; index < listLength ; index++) {
			try {
				ProtocolEntity recordListArrayOne = recordListArray.get(index) ;
				long sheet_id = recordListArrayOne.getLong("sheet_id") ;
				String msg_content = recordListArrayOne.getString("msg_content") ;
				String symp_list = recordListArrayOne.getString("symp_list") ;
				String pic_list = recordListArrayOne.getString("pic_list") ;				
				String start_time = recordListArrayOne.getString("start_time") ;
				String duration = recordListArrayOne.getString("duration") ;
				recordListArrayOne.getInt("msg_direct") ;				
				String create_time = recordListArrayOne.getString("create_time") ;
				long from_id = recordListArrayOne.getLong("from_id") ;
				recordListArrayOne.getLong("to_id") ;
				int record_state = recordListArrayOne.getInt("record_state") ;
				long record_last_rsp_time = recordListArrayOne.getLong("record_last_rsp_time") ;
				String friend_name = recordListArrayOne.getString("friend_name") ;				
				String friend_headUrl = recordListArrayOne.getString("friend_headUrl") ;
				String doctor_analysis = recordListArrayOne.getString("doctor_analysis") ;
				String doctor_advice = recordListArrayOne.getString("doctor_advice") ;
				String feedback_resource = recordListArrayOne.getString("feedback_resource") ;
				int is_read = recordListArrayOne.getInt("is_read") ;
				String location = recordListArrayOne.getString("location") ;
				int baby_gender = recordListArrayOne.getInt("baby_gender") ;
				int baby_mother_age = recordListArrayOne.getInt("baby_mother_age") ;
				String baby_age = recordListArrayOne.getString("baby_age") ;
				int patient_type = recordListArrayOne.getInt("patient_type") ;
				int can_appeal = recordListArrayOne.getInt("can_appeal") ;
				String comment = recordListArrayOne.getString("comment") ;
				int is_praise = recordListArrayOne.getInt("is_praise") ;
				int rec_speed = recordListArrayOne.getInt("rec_speed") ;
				int medical_level = recordListArrayOne.getInt("medical_level") ;
				int service_attitude = recordListArrayOne.getInt("service_attitude") ;
				int clientAssessId = recordListArrayOne.getInt("client_assess_id") ;
				int score = recordListArrayOne.getInt("score") ;
				int doctorAppealState = recordListArrayOne.getInt("doctor_appeal_state") ;
				String tag_list = recordListArrayOne.getString("tag_list") ;
				String referral_info = recordListArrayOne.getString("referral_info") ;
				String reject_title = recordListArrayOne.getString("reject_title");
				String reject_reason = recordListArrayOne.getString("reject_reason") ;
				int been_hospital = recordListArrayOne.getInt("been_hospital") ;
				String symptoms = recordListArrayOne.getString("symptoms") ;
				String problem = recordListArrayOne.getString("problem") ;
				String consulter_name = recordListArrayOne.getString("consulter_name") ;
				String consulter_avatar = recordListArrayOne.getString("consulter_avatar") ;
				int consulter_id = recordListArrayOne.getInt("consulter_id") ;
				// Logs the consulter id and the baby age fields at verbose level for every record
				// before the remaining fields are read. A failure in a later read still drops the
				// whole entry.
				LogUtil.verbose("dev", "RecordListResult parserResponse-----consulterId:" + consulter_id + ",,baby_mother_age:" + baby_mother_age + ",,," + baby_age);
				int consulter_type = recordListArrayOne.getInt("consulter_type") ;
				int can_voice = recordListArrayOne.getInt("can_voice") ;
				int is_vip = recordListArrayOne.getInt("is_vip") ;
				int is_first_question = recordListArrayOne.getInt("is_first_question") ;
				int allergy_state = recordListArrayOne.getInt("allergy_state") ;
				String allergy_desc = recordListArrayOne.getString("allergy_desc") ;
				int patientLabel = recordListArrayOne.getInt("patient_label") ;
				
				// userId here is the request field, not a value from the packet, so it is null
				// unless setUserId ran first.
				RecordDbBean recordDbBean = new RecordDbBean(sheet_id, record_state, record_last_rsp_time, userId, from_id, msg_content, symp_list, pic_list, start_time, duration, create_time, friend_headUrl, friend_name, doctor_analysis, doctor_advice, feedback_resource, is_read, location, baby_gender, baby_mother_age, baby_age, patient_type, can_appeal, comment, is_praise, rec_speed, medical_level, service_attitude, clientAssessId, score, doctorAppealState, tag_list, referral_info, reject_title, reject_reason, been_hospital, symptoms, problem, consulter_name, consulter_avatar, consulter_id, consulter_type, can_voice, is_vip, is_first_question, allergy_state, allergy_desc, patientLabel);
				
				recordList.add(recordDbBean) ;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		// The list is stored even when record_list has no entries, so callers get an empty list
		// rather than null.
		recordListResult.setRecordList(recordList);
		return recordListResult ;
	}
	
	public void setUpdateType(int updateType) {
		this.updateType = updateType ;
	}
	/**
	 * Sent as record_last_rsp_time; each returned record carries its own value under the same key,
	 * which parseRecordList stores in that record's bean.
	 */
	public void setRecordLastRspTime(long recordLastRspTime) {
		this.recordLastRspTime = recordLastRspTime ;
	}
	public void setUserId(String userId) {
		this.userId = userId ;
	}
	
	public void setRequestType(int requestType) {
		this.requestType = requestType ;
	}
	public void setPage(int page) {
		this.page = page ;
	}
	public void setClientId(String clientId) {
		this.clientId = clientId ;
	}
	@Override
	public int onPacket(PacketBuff packet) {
		packet.putString("user_id", userId);
		packet.putLong("record_last_rsp_time", recordLastRspTime);
		packet.putInt("update_type", updateType);
		packet.putInt("request_type", requestType);
		// page and client id are set only by the friend-info record tab; page_index is 0 otherwise
		// and a null client id is left out of the packet.
		packet.putInt("page_index", page);
		packet.putString("client_id", clientId);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff packet) {
		return parseRecordList(packet);
	}

}
