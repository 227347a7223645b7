/*
 * Fetches a single phone consultation by call id (command 120) and turns the reply into a
 * RecordTelDbBean. setCallId must be called before onPacket, which sends only call_id.
 * parserResponse passes the reply to parseCallRecord. That method reads the call and order fields
 * first, then the consulter fields, and copies each into the bean through its setter.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.db.bean.RecordTelDbBean;

public class CallRecordRequest extends Request {

    /**
     * Zero until setCallId is called; onPacket writes whatever value it holds.
     */
    private long callId;

    public CallRecordRequest(Context context) {
        super(context);
        setCmdId(120);
    }

    /**
     * Reads every key without hasKey guards, so the result for an absent key depends on
     * PacketBuff's getters; a new bean is created on each call.
     */
    public RecordTelDbBean parseCallRecord(PacketBuff packetBuff) {
        RecordTelDbBean record = new RecordTelDbBean();
        long call_id = packetBuff.getLong("call_id");
        String caller_nick_name = packetBuff.getString("caller_nick_name");
        String caller_head_url = packetBuff.getString("caller_head_url");
        String caller_create_time = packetBuff.getString("caller_create_time");
        String call_des = packetBuff.getString("call_des");
        int order_status = packetBuff.getInt("order_status");
        int phone_status = packetBuff.getInt("phone_status");
        String pic_list = packetBuff.getString("pic_list");
        String case_desc = packetBuff.getString("case_desc");
        String last_msg = packetBuff.getString("last_msg");
        long call_duration = packetBuff.getLong("call_duration");
        // call_money is read as a String, not a number, and stored unchanged.
        String call_money = packetBuff.getString("call_money");
        String refund_reason = packetBuff.getString("refund_reason");
        int handle_status = packetBuff.getInt("handle_status");
        // can_appeal and appeal_state are kept as raw ints; no mapping to meanings happens here.
        int can_appeal = packetBuff.getInt("can_appeal");
        int appeal_state = packetBuff.getInt("appeal_state");
        int client_assess_id = packetBuff.getInt("client_assess_id");
        String evaluation = packetBuff.getString("evaluation");

        // client_id is read as a long, while consulter_id below is read as an int.
        long client_id = packetBuff.getLong("client_id");
        //患者信息
        int consulter_id = packetBuff.getInt("consulter_id");
        String consulter_name = packetBuff.getString("consulter_name");
        String consulter_avatar = packetBuff.getString("consulter_avatar");
        String consulter_age = packetBuff.getString("consulter_age");
        int consulter_gender = packetBuff.getInt("consulter_gender");
        String consulter_date = packetBuff.getString("consulter_date");
        String consulter_location = packetBuff.getString("consulter_location");
        int consulter_type = packetBuff.getInt("consulter_type");
        int patient_type = packetBuff.getInt("patient_type");
        int is_vip = packetBuff.getInt("is_vip");       //是否是VIP
        int allergy_state = packetBuff.getInt("allergy_state");     //过敏状态
        String allergy_desc = packetBuff.getString("allergy_desc");     //过敏描述
        int patient_label = packetBuff.getInt("patient_label");     //患者label

        // Reads patient_label a second time, only for logging; the stored value is the one read
        // just above.
        LogUtil.verbose("dev","电话问诊--patient_label:"+packetBuff.getInt("patient_label"));

        // Setters follow the read order, and the consulter group comes last, mirroring the fields
        // ReservationRecordRequest fills.
        record.setCallId(call_id);
        record.setCallerNickName(caller_nick_name);
        record.setCallerHeadUrl(caller_head_url);
        record.setCallerCreateTime(caller_create_time);
        record.setCallDes(call_des);
        record.setOrderStatus(order_status);
        record.setPhoneStatus(phone_status);
        record.setPicList(pic_list);
        record.setCaseDesc(case_desc);
        record.setLastMsg(last_msg);
        record.setCallDuration(call_duration);
        record.setCallMoney(call_money);
        record.setRefundReason(refund_reason);
        record.setHandleStatus(handle_status);
        record.setCanAppeal(can_appeal);
        record.setAppealState(appeal_state);
        record.setClientAssessId(client_assess_id);
        record.setEvaluation(evaluation);
        record.setClientId(client_id);
        //患者信息
        record.setConsulterId(consulter_id);
        record.setConsulterName(consulter_name);
        record.setConsulterAvatar(consulter_avatar);
        record.setConsulterAge(consulter_age);
        record.setConsulterGender(consulter_gender);
        record.setConsulterDate(consulter_date);
        record.setConsulterLocation(consulter_location);
        record.setConsulterType(consulter_type);
        record.setPatientType(patient_type);
        record.setIsVip(is_vip);
        record.setAllergyState(allergy_state);
        // allergy_desc is passed to setAllergy, so the setter name differs from the key name.
        record.setAllergy(allergy_desc);
        record.setPatientLabel(patient_label);

        return record;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    @Override
    public int onPacket(PacketBuff packetBuff) {
        packetBuff.putLong("call_id",callId);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        // Hands back the RecordTelDbBean typed as Object.
        return parseCallRecord(buff);
    }
}
