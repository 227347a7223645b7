/*
 * Fetches one patient's profile under command 112 and returns it as a PatientInfoBean. The request
 * sends the user, patient id and patient type set through the setters. The parser copies the
 * reply's flat keys, builds a PatientFamily for each entry of patient_family, and then stores the
 * tag list and the VIP flag.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.PatientInfoBean;

import java.util.ArrayList;
import java.util.List;

public class PatientInfoRequest extends Request {



	/**
	 * patient_type is sent alongside patient_id, and family entries in the reply carry the same
	 * pair.
	 */
	private int patientType;
	private long patientId;
	private String userId;

	public PatientInfoRequest(Context context) {
		super(context);
		setCmdId(112);
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("user_id", userId);
		buff.putLong("patient_id", patientId);
        buff.putInt("patient_type", patientType);
        return 0;
	}

	@Override
	public Object parserResponse(PacketBuff buff) {
		return parsePatientInfo( buff);
	}

	public PatientInfoBean parsePatientInfo(PacketBuff buff) {
		PatientInfoBean patientInfoBean = new PatientInfoBean();
		patientInfoBean.setPatientName(buff.getString("patient_name"));
        patientInfoBean.setPatientHeadUrl(buff.getString("patient_head_url"));
        patientInfoBean.setPatientSex(buff.getString("patient_sex"));
        patientInfoBean.setPatientAge(buff.getString("patient_age"));
        patientInfoBean.setPatientPregnancy(buff.getString("patient_pregnancy"));
        patientInfoBean.setPatientAddress(buff.getString("patient_address"));
        patientInfoBean.setFocusStatus(buff.getInt("focus_status"));

        patientInfoBean.setVipType(buff.getInt("vip_type"));
        patientInfoBean.setIsScanUser(buff.getInt("is_scan_user"));
        patientInfoBean.setFocusId(buff.getInt("focus_id"));
        // The reply key allergy_desc lands in the bean's allergy field.
        patientInfoBean.setAllergy(buff.getString("allergy_desc"));
        patientInfoBean.setAllergyState(buff.getInt("allergy_state"));

        ProtocolEntityArray entityArray = buff.getEntityArray("patient_family");
        List<PatientInfoBean.PatientFamily> patientFamilies = new ArrayList<>();
        // An empty patient_family array yields an empty, non-null family list.
        int size = entityArray.length();
        for(int i=0 ; i<size ; i++){

            ProtocolEntity entity = entityArray.get(i);
            // PatientFamily is an inner class, so it needs an enclosing PatientInfoBean. A fresh
            // one is made for each entry, and it is not patientInfoBean, the bean being returned.
            PatientInfoBean.PatientFamily patientFamily =  new PatientInfoBean().new PatientFamily();
            patientFamily.setPatientId(entity.getLong("patient_id"));
            patientFamily.setPatientType(entity.getInt("patient_type"));
            patientFamily.setFamilyName(entity.getString("family_name"));
            patientFamily.setFamilyHeadUrl(entity.getString("family_head_url"));
            patientFamilies.add(patientFamily);
        }
        patientInfoBean.setPatientFamilies(patientFamilies);
        // tag_list is kept as one raw string, and nothing here splits or decodes it.
        patientInfoBean.setTagListStr(buff.getString("tag_list"));
        // is_vip is read separately from vip_type above and stored in its own field.
        patientInfoBean.setIsVip(buff.getInt("is_vip"));
        return patientInfoBean;
	}

    public void setPatientType(int patientType) {
        this.patientType = patientType;
    }

    public void setPatientId(long patientId) {
        this.patientId = patientId;
    }



	public void setUserId(String userId){
		this.userId = userId;
	}
}
