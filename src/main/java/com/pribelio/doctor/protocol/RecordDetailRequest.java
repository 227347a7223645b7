/*
 * Sends the user id and sheet id, both set through setters, and turns the detailed reply into one
 * RecordDbBean. Parsing reads each key into a local and passes the locals positionally to the
 * RecordDbBean constructor. The user id in the bean is this request's own field, not a value from
 * the reply.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.db.bean.RecordDbBean;

/**
 * cmd=45,获取义诊详细信息
 */
public class RecordDetailRequest extends Request {
	private String userId;
	private long sheetId;
	
	public RecordDetailRequest(Context context) {
		super(context);
		setCmdId(45);
	}

	/**
	 * The bean constructor takes a long positional argument list, so the locals must be passed in
	 * its exact parameter order. Two ints or two strings swapped still compile but land in the
	 * wrong fields, for example score passed where clientAssessId is expected.
	 */
	public RecordDbBean parseRecordDetail(PacketBuff buf) {
		// 订单号
		long recordId = buf.getLong("sheet_id");
		String msgContent = buf.getString("msg_content");
		// 封面信息
		String sympList = buf.getString("symp_list");
		String picList = buf.getString("pic_list");
		String startTime = buf.getString("start_time");
		String duration = buf.getString("duration");
		/** 交互信息 **/
		buf.getInt("msg_direct");
		String createTime = buf.getString("create_time");
		long fromUid = buf.getLong("from_id");
		buf.getLong("to_id");
		int recordState = buf.getInt("record_state");
		// record_last_rsp_time is read as a long and becomes the bean's third argument.
		long recordLastRspTime = buf.getLong("record_last_rsp_time");
		// 好友信息
		String friendName = buf.getString("friend_name");
		String friendHeadUrl = buf.getString("friend_headUrl");
		String doctorAnalysis = buf.getString("doctor_analysis");
		String doctorAdvice = buf.getString("doctor_advice");
		String feedbackResource = buf.getString("feedback_resource");
		int isRead = buf.getInt("is_read");
		String location = buf.getString("location");
		int babyGender = buf.getInt("baby_gender");
		int babyMotherAge = buf.getInt("baby_mother_age");
		String babyAge = buf.getString("baby_age");
		// 控制信息
		int patientType = buf.getInt("patient_type");
		int canAppeal = buf.getInt("can_appeal");
		// 评论信息
		String comment = buf.getString("comment");
		int isPraise = buf.getInt("is_praise");
		int recSpeed = buf.getInt("rec_speed");
		int medicalLevel = buf.getInt("medical_level");
		int serverAttitude = buf.getInt("service_attitude");
		int clientAssessId = buf.getInt("client_assess_id");
		// 评分信息
		int score = buf.getInt("score");
		int doctorAppealState = buf.getInt("doctor_appeal_state");
		// 标签信息
		String tagList = buf.getString("tag_list");
		String referralInfo = buf.getString("referral_info");
		String rejectTitle = buf.getString("reject_title");
		String rejectReason = buf.getString("reject_reason");

		// The snake-case locals from here on are also passed positionally, in the order they are
		// read, with a fixed 0 placed between isVip and allergy_state.
		int been_hospital = buf.getInt("been_hospital");
		String symptoms = buf.getString("symptoms");
		String problem = buf.getString("problem");
		String consulterName = buf.getString("consulter_name");
		String consulterAvatar = buf.getString("consulter_avatar");
		int consulter_id = buf.getInt("consulter_id");
		int consulter_type = buf.getInt("consulter_type");
		int canVoice = buf.getInt("can_voice");
		int isVip = buf.getInt("is_vip");
		int allergy_state = buf.getInt("allergy_state");
		String allergy_desc = buf.getString("allergy_desc");
		int patient_label = buf.getInt("patient_label");
		// Verbose log of patient_label, baby_mother_age and baby_age.
		LogUtil.verbose("xu", "义诊详情--patient_label:"+buf.getInt("patient_label")+"---baby_mother_age:"+babyMotherAge+",,,baby_age:"+babyAge);
		// userId here is the request field set by setUserId, so an unset user id puts null into
		// the bean.
		RecordDbBean bean = new RecordDbBean(recordId, recordState,
				recordLastRspTime, userId, fromUid, msgContent, sympList,
				picList, startTime, duration, createTime, friendHeadUrl,
				friendName, doctorAnalysis, doctorAdvice, feedbackResource,
				isRead, location, babyGender, babyMotherAge, babyAge,
				patientType, canAppeal, comment, isPraise, recSpeed,
				medicalLevel, serverAttitude, clientAssessId, score,
				doctorAppealState, tagList, referralInfo, rejectTitle,
				rejectReason, been_hospital, symptoms, problem, consulterName,
				consulterAvatar, consulter_id, consulter_type, canVoice, isVip,0,allergy_state,allergy_desc,patient_label);
		return bean;
	}
	
	public void setSheetId(long sheetId) {
		this.sheetId = sheetId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("user_id", userId);
		buff.putLong("sheet_id", sheetId);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff buff) {
		return parseRecordDetail(buff);
	}

}
