/*
 * Fetches one reservation by id (command 108) and parses the reply into the same RecordTelDbBean
 * type used for phone-call records. setReservationId must run before onPacket, which sends only
 * reservation_id. parserResponse delegates to parseReservationRecord. That method reads caller,
 * timing and consulter fields, then marks the bean with a record-is-order value of 1.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.db.bean.RecordTelDbBean;

public class ReservationRecordRequest extends Request{

    /**
     * Zero until setReservationId is called, and written as-is into reservation_id.
     */
    private long reservationId;

    public ReservationRecordRequest(Context context) {
        super(context);
        setCmdId(108);
    }

    public RecordTelDbBean parseReservationRecord(PacketBuff packetBuff) {
        // Reuses the call-record bean type, so fields this parser never sets, such as order status
        // or phone status, keep whatever the new bean starts with.
        RecordTelDbBean reservationBean = new RecordTelDbBean();
        String caller_nick_name = packetBuff.getString("caller_nick_name");
        String caller_head_url = packetBuff.getString("caller_head_url");
        String caller_create_time = packetBuff.getString("caller_create_time");
        String call_des = packetBuff.getString("call_des");
        String pic_list = packetBuff.getString("pic_list");
        long reservation_id = packetBuff.getLong("reservation_id");
        // Durations and start_time are read as raw longs, with no unit conversion here.
        long remain_duration = packetBuff.getLong("remain_duration");
        long estimated_duration = packetBuff.getLong("estimated_duration");
        long start_time = packetBuff.getLong("start_time");
        // call_id is stored as well, so the bean carries both the reservation id and a call id.
        long call_id = packetBuff.getLong("call_id");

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
        // client_id is read with getInt here and then passed to setClientId.
        int client_id = packetBuff.getInt("client_id");
        int is_vip = packetBuff.getInt("is_vip");       //患者vip

        reservationBean.setCallerNickName(caller_nick_name);
        reservationBean.setCallerHeadUrl(caller_head_url);
        reservationBean.setCallerCreateTime(caller_create_time);
        reservationBean.setCallDes(call_des);
        reservationBean.setPicList(pic_list);
        reservationBean.setReservationId(reservation_id);
        reservationBean.setRemainDuration(remain_duration);
        reservationBean.setEstimatedDuration(estimated_duration);
        reservationBean.setStartTime(start_time);
        reservationBean.setCallId(call_id);
        // Fixed to 1 for every reservation record. CallRecordRequest never calls this setter, so
        // of these two requests, only beans from this parser get 1 here.
        reservationBean.setRecordIsOrder(1);        //设置患者单类型
        reservationBean.setConsulterId(consulter_id);
        reservationBean.setConsulterName(consulter_name);
        reservationBean.setConsulterAvatar(consulter_avatar);
        reservationBean.setConsulterAge(consulter_age);
        reservationBean.setConsulterGender(consulter_gender);
        reservationBean.setConsulterDate(consulter_date);
        reservationBean.setConsulterLocation(consulter_location);
        reservationBean.setConsulterType(consulter_type);
        reservationBean.setPatientType(patient_type);
        reservationBean.setClientId(client_id);
        reservationBean.setIsVip(is_vip);

        return reservationBean;
    }

    public void setReservationId(long reservationId) {
        this.reservationId = reservationId;
    }

    @Override
    public int onPacket(PacketBuff packetBuff) {
        packetBuff.putLong("reservation_id",reservationId);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        return parseReservationRecord(buff);
    }


}
