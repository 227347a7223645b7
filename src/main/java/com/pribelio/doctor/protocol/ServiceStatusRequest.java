/*
 * Sends command 101 with a user_id and parses the reply into a TelRecordSummary for phone
 * consultation. The summary holds server status, total and remaining duration, a notice, and four
 * call-record lists: waiting, in service, reservations and completed. Each list entry becomes a
 * RecordTelDbBean. The waiting, in-service and completed lists share one field mapping, while
 * reservations use their own. After all lists are parsed, both durations are passed as text to
 * SubsidyRulesDao.updateRuleTime, so every successful parse has that side effect.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.db.SubsidyRulesDao;
import com.pribelio.doctor.db.bean.RecordTelDbBean;
import com.pribelio.doctor.protocol.bean.TelRecordSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取电话问诊时长以及服务列表
 */
public class ServiceStatusRequest extends Request {
	
	/**
	 * Set through setUserId; it is the only value sent, as user_id, and stays null if setUserId is
	 * never called.
	 */
	private String userId;
	
	public ServiceStatusRequest(Context context) {
		super(context);
		setCmdId(101);
	}
	
	/**
	 * 解析电话问诊的服务列表以及时长查询返回结果
	 */
	public TelRecordSummary parseServiceStatus (PacketBuff buff){
		TelRecordSummary summary = new TelRecordSummary();
		// The server_status and notice_type values are stored as raw ints; their meanings are not
		// interpreted here.
		summary.setServerStatus(buff.getInt("server_status"));
		summary.setTotalDuration(buff.getLong("total_duration"));
		summary.setRemainDuration(buff.getLong("remain_duration"));
		summary.setNoticeType(buff.getInt("notice_type"));
		summary.setNoticeNickname(buff.getString("notice_nickname"));
		summary.setNoticeHeadUrl(buff.getString("notice_head_url"));
		// Each entry of the waiting list is a call record, and record-is-order is set to 0.
		List<RecordTelDbBean> waitingList = new ArrayList<RecordTelDbBean>();//待接诊列表
		// With zero entries the loop does not run, and an empty, non-null list is still set on the
		// summary.
		ProtocolEntityArray waitingArray = buff.getEntityArray("waiting_service_list");
		for(int i = 0; i < waitingArray.length(); i++){
			ProtocolEntity entity = waitingArray.get(i);
			RecordTelDbBean bean = new RecordTelDbBean();
			bean.setCallId(entity.getLong("call_id"));
			bean.setCallerNickName(entity.getString("caller_nick_name"));
			bean.setCallerHeadUrl(entity.getString("caller_head_url"));
			bean.setCallerCreateTime(entity.getString("caller_create_time"));
			bean.setCallDes(entity.getString("call_des"));
			bean.setOrderStatus(entity.getInt("order_status"));
			bean.setPhoneStatus(entity.getInt("phone_status"));
			// The pic_list value is kept as one string and is not split into separate pictures
			// here.
			bean.setPicList(entity.getString("pic_list"));
			bean.setCaseDesc(entity.getString("case_desc"));
			bean.setLastMsg(entity.getString("last_msg"));
			bean.setCallDuration(entity.getLong("call_duration"));
			// The call_money value is read as a string, so no numeric conversion or rounding
			// happens during parsing.
			bean.setCallMoney(entity.getString("call_money"));
			bean.setRefundReason(entity.getString("refund_reason"));
			bean.setHandleStatus(entity.getInt("handle_status"));
			bean.setCanAppeal(entity.getInt("can_appeal"));
			bean.setAppealState(entity.getInt("appeal_state"));
			// The client_assess_id and consulter_id fields are read as ints while client_id is a
			// long; each getter type must match its bean setter.
			bean.setClientAssessId(entity.getInt("client_assess_id"));
			bean.setEvaluation(entity.getString("evaluation"));
			bean.setClientId(entity.getLong("client_id"));
			bean.setConsulterId(entity.getInt("consulter_id"));
			bean.setConsulterName(entity.getString("consulter_name"));
			bean.setConsulterAvatar(entity.getString("consulter_avatar"));
			// The consulter_age value is a string and consulter_gender an int, so age needs no
			// parsing here.
			bean.setConsulterAge(entity.getString("consulter_age"));
			bean.setConsulterGender(entity.getInt("consulter_gender"));
			bean.setConsulterDate(entity.getString("consulter_date"));
			bean.setConsulterLocation(entity.getString("consulter_location"));
			bean.setConsulterType(entity.getInt("consulter_type"));
			bean.setPatientType(entity.getInt("patient_type"));
			bean.setRecordIsOrder(0);
			bean.setIsVip(entity.getInt("is_vip"));
			bean.setAllergyState(entity.getInt("allergy_state"));
			bean.setAllergy(entity.getString("allergy_desc"));
			waitingList.add(bean);
		}
		summary.setWaitingList(waitingList);
		// The in-service list has the same call-record mapping as the waiting list.
		List<RecordTelDbBean> inServiceList = new ArrayList<RecordTelDbBean>();//服务中列表
		ProtocolEntityArray inServiceArray = buff.getEntityArray("in_service_list");
		// This loop body is a copy of the waiting loop, with the same 31 wire fields. A wire field
		// added or renamed in one call-record loop has to be changed in all three.
		for(int i = 0; i < inServiceArray.length(); i++){
			ProtocolEntity entity = inServiceArray.get(i);
			RecordTelDbBean bean = new RecordTelDbBean();
			bean.setCallId(entity.getLong("call_id"));
			bean.setCallerNickName(entity.getString("caller_nick_name"));
			bean.setCallerHeadUrl(entity.getString("caller_head_url"));
			bean.setCallerCreateTime(entity.getString("caller_create_time"));
			bean.setCallDes(entity.getString("call_des"));
			bean.setOrderStatus(entity.getInt("order_status"));
			bean.setPhoneStatus(entity.getInt("phone_status"));
			bean.setPicList(entity.getString("pic_list"));
			bean.setCaseDesc(entity.getString("case_desc"));
			bean.setLastMsg(entity.getString("last_msg"));
			bean.setCallDuration(entity.getLong("call_duration"));
			bean.setCallMoney(entity.getString("call_money"));
			bean.setRefundReason(entity.getString("refund_reason"));
			bean.setHandleStatus(entity.getInt("handle_status"));
			bean.setCanAppeal(entity.getInt("can_appeal"));
			bean.setAppealState(entity.getInt("appeal_state"));
			bean.setClientAssessId(entity.getInt("client_assess_id"));
			bean.setEvaluation(entity.getString("evaluation"));
			bean.setClientId(entity.getLong("client_id"));
			bean.setConsulterId(entity.getInt("consulter_id"));
			bean.setConsulterName(entity.getString("consulter_name"));
			bean.setConsulterAvatar(entity.getString("consulter_avatar"));
			bean.setConsulterAge(entity.getString("consulter_age"));
			bean.setConsulterGender(entity.getInt("consulter_gender"));
			bean.setConsulterDate(entity.getString("consulter_date"));
			bean.setConsulterLocation(entity.getString("consulter_location"));
			bean.setConsulterType(entity.getInt("consulter_type"));
			bean.setPatientType(entity.getInt("patient_type"));
			bean.setRecordIsOrder(0);
			bean.setIsVip(entity.getInt("is_vip"));
			bean.setAllergyState(entity.getInt("allergy_state"));
			bean.setAllergy(entity.getString("allergy_desc"));
			inServiceList.add(bean);
		}
		summary.setInServiceList(inServiceList);

		// Reservation entries read no call_id, order, phone, money, appeal or evaluation fields,
		// so those bean fields are not set here. Instead they add reservation_id, their own
		// remain_duration, estimated_duration and start_time.
		List<RecordTelDbBean> reservationList = new ArrayList<RecordTelDbBean>();//预约记录
		ProtocolEntityArray reservationArray = buff.getEntityArray("reservation_list");
		for(int i = 0; i < reservationArray.length(); i++){
			ProtocolEntity entity = reservationArray.get(i);
			RecordTelDbBean bean = new RecordTelDbBean();
			bean.setCallerNickName(entity.getString("caller_nick_name"));
			bean.setCallerHeadUrl(entity.getString("caller_head_url"));
			bean.setCallerCreateTime(entity.getString("caller_create_time"));
			bean.setCallDes(entity.getString("call_des"));
			bean.setPicList(entity.getString("pic_list"));
			bean.setClientId(entity.getLong("client_id"));
			bean.setConsulterId(entity.getInt("consulter_id"));
			bean.setConsulterName(entity.getString("consulter_name"));
			bean.setConsulterAvatar(entity.getString("consulter_avatar"));
			bean.setConsulterAge(entity.getString("consulter_age"));
			bean.setConsulterGender(entity.getInt("consulter_gender"));
			bean.setConsulterDate(entity.getString("consulter_date"));
			bean.setConsulterLocation(entity.getString("consulter_location"));
			bean.setConsulterType(entity.getInt("consulter_type"));
			bean.setPatientType(entity.getInt("patient_type"));
			bean.setReservationId(entity.getLong("reservation_id"));
			// This per-reservation remain_duration is separate from the summary-level
			// remain_duration read at the top.
			bean.setRemainDuration(entity.getLong("remain_duration"));
			bean.setEstimatedDuration(entity.getLong("estimated_duration"));
			// The start_time value is read as a long, unlike caller_create_time and
			// consulter_date, which stay strings.
			bean.setStartTime(entity.getLong("start_time"));
			// The value 1 marks a reservation; the other three lists set 0, so this flag is what
			// tells a reservation bean apart from a call-record bean.
			bean.setRecordIsOrder(1);
			bean.setIsVip(entity.getInt("is_vip"));
			bean.setAllergyState(entity.getInt("allergy_state"));
			bean.setAllergy(entity.getString("allergy_desc"));
			reservationList.add(bean);
		}
		summary.setReservationList(reservationList);
		
		// The completed list has the same call-record mapping as the waiting list.
		List<RecordTelDbBean> completeList = new ArrayList<RecordTelDbBean>();//已完成服务列表
		ProtocolEntityArray completeArray = buff.getEntityArray("complete_service_list");
		for(int i = 0; i < completeArray.length(); i++){
			ProtocolEntity entity = completeArray.get(i);
			RecordTelDbBean bean = new RecordTelDbBean();
			bean.setCallId(entity.getLong("call_id"));
			bean.setCallerNickName(entity.getString("caller_nick_name"));
			bean.setCallerHeadUrl(entity.getString("caller_head_url"));
			bean.setCallerCreateTime(entity.getString("caller_create_time"));
			bean.setCallDes(entity.getString("call_des"));
			bean.setOrderStatus(entity.getInt("order_status"));
			bean.setPhoneStatus(entity.getInt("phone_status"));
			bean.setPicList(entity.getString("pic_list"));
			bean.setCaseDesc(entity.getString("case_desc"));
			bean.setLastMsg(entity.getString("last_msg"));
			bean.setCallDuration(entity.getLong("call_duration"));
			bean.setCallMoney(entity.getString("call_money"));
			bean.setRefundReason(entity.getString("refund_reason"));
			bean.setHandleStatus(entity.getInt("handle_status"));
			bean.setCanAppeal(entity.getInt("can_appeal"));
			bean.setAppealState(entity.getInt("appeal_state"));
			bean.setClientAssessId(entity.getInt("client_assess_id"));
			bean.setEvaluation(entity.getString("evaluation"));
			bean.setClientId(entity.getLong("client_id"));
			bean.setConsulterId(entity.getInt("consulter_id"));
			bean.setConsulterName(entity.getString("consulter_name"));
			bean.setConsulterAvatar(entity.getString("consulter_avatar"));
			bean.setConsulterAge(entity.getString("consulter_age"));
			bean.setConsulterGender(entity.getInt("consulter_gender"));
			bean.setConsulterDate(entity.getString("consulter_date"));
			bean.setConsulterLocation(entity.getString("consulter_location"));
			bean.setConsulterType(entity.getInt("consulter_type"));
			bean.setPatientType(entity.getInt("patient_type"));
			bean.setRecordIsOrder(0);
			bean.setIsVip(entity.getInt("is_vip"));
			bean.setAllergyState(entity.getInt("allergy_state"));
			bean.setAllergy(entity.getString("allergy_desc"));
			completeList.add(bean);
		}
		// By this point all four lists are set on the summary, each non-null and possibly empty.
		summary.setCompleteList(completeList);
		// Runs last and only if all four lists parse without an exception, since nothing in this
		// method catches one. The message re-reads both durations. With total 600 and remain 120
		// it reads "...total_duration600, remain_duration = 120", with no separator after the
		// first key.
		SubsidyRulesDao.updateRuleTime(BasePribeLioApp.getInstance(),
				"获取电话问诊时长 total_duration" + buff.getLong("total_duration") + ", remain_duration = " + buff.getLong("remain_duration"));
		return summary;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Writes only user_id; this request carries no paging or list selectors.
	 */
	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("user_id", userId);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff reader) {
		return parseServiceStatus(reader);
	}

}
