/*
 * Fetches the details of a single emergency sheet, identified by user id and sheet uuid, and turns
 * the flat reply into one RecordQuickDbBean. Unlike the list requests, every field sits at the top
 * level of the packet, so there is no array walk and no per-entry error handling. An exception
 * from any read leaves parseRecordQuickDetail. The bean also receives this request's userId, so
 * setUserId must be called before parsing.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.db.bean.RecordQuickDbBean;

public class RecordQuickDetailRequest extends Request {
	private String userId ;
	/**
	 * Sent as sheet_uuid. The reply's own sheet_uuid is what ends up in the bean, not this field.
	 */
	private String sheetUuid ;
	public RecordQuickDetailRequest(Context context) {
		super(context);
		setCmdId(84) ;
	}
	/**
	 * Reads each field by wire name and converts create_time to a long with Tools.parseTimeOrNow,
	 * passing it on as a decimal string. It then calls the long RecordQuickDbBean constructor
	 * positionally.
	 */
	public RecordQuickDbBean parseRecordQuickDetail(PacketBuff packet) {
		String sheet_uuid = packet.getString("sheet_uuid") ;
		String create_time = packet.getString("create_time") ;
		int record_status = packet.getInt("record_state") ;
		long friend_id = packet.getLong("friend_id") ;
		String friend_name = packet.getString("friend_name") ;
		String friend_headUrl = packet.getString("friend_headUrl") ;
		String location = packet.getString("location") ;
		String evaluate_star = packet.getString("evaluate_star") ;
		long current_order_duration = packet.getLong("current_order_duration") ; 
		int is_evaluated = packet.getInt("is_evaluated") ;
		int can_appeal = packet.getInt("can_appeal") ;
		String comment = packet.getString("comment") ;
		int is_praise = packet.getInt("is_praise") ;
		int rec_speed = packet.getInt("rec_speed") ;
		int medical_level = packet.getInt("medical_level") ;
		int service_attitude = packet.getInt("service_attitude") ;
		int clientAssessId = packet.getInt("client_assess_id") ;
		int score = packet.getInt("score") ;
		LogUtil.verbose("dev", "parserResponse---score:" + score);
		int doctorAppealState = packet.getInt("doctor_appeal_state") ;
		String tag_list = packet.getString("tag_list") ;
		String rejectTitle = packet.getString("reject_title") ;
		String reject_reason = packet.getString("reject_reason") ;
		int consulter_id = packet.getInt("consulter_id") ;
		String consulter_name = packet.getString("consulter_name") ;
		String consulter_avatar = packet.getString("consulter_avatar") ;
		int consulter_gender = packet.getInt("consulter_gender") ;
		String consulter_age = packet.getString("consulter_age") ;
		String consulter_date = packet.getString("consulter_date") ;
		int consulter_type = packet.getInt("consulter_type") ;
		int patient_type = packet.getInt("patient_type") ;
		int is_vip = packet.getInt("is_vip") ;
		String disease_pic_list = packet.getString("disease_pic_list") ;
		String disease_desp = packet.getString("disease_desp") ;
		String case_desc = packet.getString("case_desc") ;
		int allergy_state = packet.getInt("allergy_state") ;
		String allergy_desc = packet.getString("allergy_desc") ;
		int patientLabel = packet.getInt("patient_label") ;
		// patient_label is read a second time here only for the log line; the bean gets
		// patientLabel from the line above.
		LogUtil.verbose("dev", "急诊详情--patient_label:" + packet.getInt("patient_label"));
		
		long start_create_time = Tools.parseTimeOrNow(create_time) ;
		
		// This overload takes is_evaluated followed by a literal 1, plus evaluation and appeal
		// fields that the list request does not read. Argument positions must match this
		// constructor, not the one the list parser uses.
		RecordQuickDbBean recordQuickDbBean = new RecordQuickDbBean(sheet_uuid, record_status, userId, friend_id, String.valueOf(start_create_time), friend_headUrl, friend_name, location, evaluate_star, current_order_duration, is_evaluated, 1, can_appeal, comment, is_praise, rec_speed, medical_level, service_attitude, clientAssessId, score, doctorAppealState, tag_list, rejectTitle, reject_reason, consulter_id, consulter_name, consulter_avatar, consulter_gender, consulter_age, consulter_date, consulter_type, patient_type, is_vip, disease_pic_list, disease_desp, case_desc, allergy_state, allergy_desc, patientLabel);
		
		return recordQuickDbBean ;
	}
	public void setUserId(String userId) {
		this.userId = userId ;
	}
	public void setSheetUuid(String sheetUuid) {
		this.sheetUuid = sheetUuid ;
	}
	@Override
	public int onPacket(PacketBuff packet) {
		packet.putString("user_id", userId);
		packet.putString("sheet_uuid", sheetUuid);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff packet) {
		return parseRecordQuickDetail(packet);
	}

}
