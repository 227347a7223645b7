/*
 * Fetches one page of focus patients for a user and a tag using command 129, and parses the reply
 * into a FocusPatientBean. onPacket writes the user id, tag id and page index. parsePatients
 * stores the reported patient count, then maps each patient_list entry field by field into a
 * FocusPatient.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.FocusPatient;
import com.pribelio.doctor.protocol.bean.FocusPatientBean;

import java.util.ArrayList;
import java.util.List;

public class FocusPatientListRequest2 extends Request {

    private String userId;
    private int tagId;
    /**
     * Sent as page_index, and stays 0 until setPageIndex is called.
     */
    private int pageIndex;

    public FocusPatientListRequest2(Context context) {
        super(context);
        setCmdId(129);
    }

    public FocusPatientBean parsePatients(PacketBuff buff) {
        FocusPatientBean pb = new FocusPatientBean();
        // Stored as the server sends it; the size of the list comes from patient_list's length,
        // not from this count.
        pb.setPatientCnt(buff.getInt("patient_cnt"));
        List<FocusPatient> patientList = new ArrayList<FocusPatient>();
        ProtocolEntityArray array = buff.getEntityArray("patient_list");
        ProtocolEntity entity;
        FocusPatient patient;
        // patient_list must be present, since array is used without a null check; its length is
        // read again on every pass of the loop.
        for (int i=0; i<array.length(); i++) {
            entity = array.get(i);
            patient = new FocusPatient();
            patient.setClientId(entity.getInt("client_id"));
            patient.setPatientId(entity.getLong("patient_id"));
            patient.setPatientType(entity.getInt("patient_type"));
            patient.setPatientName(entity.getString("patient_name"));
            patient.setPatientHeadUrl(entity.getString("patient_head_url"));
            patient.setPatientSex(entity.getString("patient_sex"));
            patient.setPatientAge(entity.getString("patient_age"));
            // The tag list is kept as one raw string, not split into tags here.
            patient.setTagListStr(entity.getString("tag_list"));
            patient.setFocusId(entity.getInt("focus_id"));
            patient.setVipType(entity.getInt("vip_type"));
            patient.setIsScanUser(entity.getInt("is_scan_user"));
            patientList.add(patient);
        }
        pb.setFocusPatientList(patientList);
        return pb;
    }

    public void setTagId(int t) {
        this.tagId = t;
    }

    public void setUserId(String id) {
        this.userId = id;
    }

    public void setPageIndex(int index) {
        this.pageIndex = index;
    }

    @Override
    public int onPacket(PacketBuff buff) {
        buff.putString("user_id", userId);
        buff.putInt("tag_id", tagId);
        buff.putInt("page_index", pageIndex);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        FocusPatientBean result = parsePatients(buff);
        return result;
    }
}
