/*
 * Requests the advisory history of one patient with command 0x71, and returns it as an
 * AdvisoryBean that holds only the list. The request carries the user id, patient id, patient type
 * and client id. Each advisory_list entry becomes one Advisory with the same six fields that
 * ClientAdvisoryRequest reads.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.AdvisoryBean;

import java.util.ArrayList;
import java.util.List;

public class PatientAdvisoryRequest extends Request {

    private String userId;
    private long clientId;
    private long patientId;
    private int patientType;

    public PatientAdvisoryRequest(Context context) {
        super(context);
        setCmdId(0x71);
    }

    public AdvisoryBean parseAdvisories(PacketBuff buff) {
        AdvisoryBean result = new AdvisoryBean();
        // The reply must contain advisory_list, since array is used without a null check.
        ProtocolEntityArray array = buff.getEntityArray("advisory_list");
        List<AdvisoryBean.Advisory> advisories = new ArrayList<>();
        ProtocolEntity entity;
        AdvisoryBean.Advisory advisory;
        int length = array.length();
        for (int i=0; i<length; i++) {
            entity = array.get(i);
            // Advisory is an inner class, so each one gets a fresh AdvisoryBean as its outer
            // instance, separate from result.
            advisory = new AdvisoryBean().new Advisory();

            advisory.setAdvisoryContent(entity.getString("advisory_content"));
            advisory.setAdvisoryType(entity.getInt("advisory_type"));
            advisory.setAdvisorySymptoms(entity.getString("advisory_symptoms"));
            advisory.setAdvisoryTime(entity.getLong("advisory_time"));
            advisory.setOrderID(entity.getLong("order_id"));
            advisory.setSheetUUID(entity.getString("sheet_uuid"));
            advisories.add(advisory);
        }
        // Only the list is set; unlike ClientAdvisoryRequest, the client id and name keep their
        // defaults.
        result.setAdvisoryList(advisories);
        return result;
    }

    public void setPatientType(int type) {
        this.patientType = type;
    }

    public void setPatientId(long id) {
        this.patientId = id;
    }

    public void setUserId(String id) {
        this.userId = id;
    }

    public void setClientId(long id) {
        this.clientId = id;
    }

    @Override
    public int onPacket(PacketBuff buff) {
        buff.putString("user_id", userId);
        buff.putLong("patient_id", patientId);
        buff.putInt("patient_type", patientType);
        buff.putLong("client_id", clientId);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        return parseAdvisories(buff);
    }
}
