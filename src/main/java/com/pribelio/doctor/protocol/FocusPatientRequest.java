/*
 * Request with command id 0x72 that sets the focus flag for one patient and reads the patient's
 * focus record back. onPacket writes the ids, type and flag set by the caller. parserResponse maps
 * the reply's fields into a FocusPatient.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.FocusPatient;

public class FocusPatientRequest extends Request {

	private String userId;
	private long clientId;
	private long patientId;
	private int patientType;
	private int focusFlag;

	public FocusPatientRequest(Context context) {
		super(context);
		setCmdId(0x72);
	}

	public FocusPatient parseFocusPatient(PacketBuff pb) {
		FocusPatient fp = new FocusPatient();
		fp.setFocusStatus(pb.getInt("focus_status"));
		fp.setClientId(pb.getLong("client_id"));
		fp.setPatientId(pb.getLong("patient_id"));
		fp.setPatientType(pb.getInt("patient_type"));
		fp.setPatientName(pb.getString("patient_name"));
		fp.setPatientHeadUrl(pb.getString("patient_head_url"));
		fp.setPatientAge(pb.getString("patient_age"));
		fp.setPatientSex(pb.getString("patient_sex"));
		fp.setTagListStr(pb.getString("tag_list"));
		fp.setVipType(pb.getInt("vip_type"));
		fp.setIsScanUser(pb.getInt("is_scan_user"));
		fp.setFocusId(pb.getInt("focus_id"));
		
		// The client info sequence is reset to 0 rather than read from the reply. The patient
		// state is derived from the focus status already copied into fp, so setFocusStatus must
		// run before this.
		fp.setClientInfoSeq(0L);
		fp.setPatientState(FocusPatient.statusFocus2Patient(fp.getFocusStatus()));
		return fp;
	}

	public void setPatientType(int patientType) {
		this.patientType = patientType;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setFocusFlag(int focusFlag) {
		this.focusFlag = focusFlag;
	}

	public void setClientId(long clientId) {
		this.clientId = clientId;
	}

	@Override
	public int onPacket(PacketBuff packetBuff) {
		packetBuff.putString("user_id", userId);
		packetBuff.putLong("patient_id", patientId);
		packetBuff.putInt("patient_type", patientType);
		packetBuff.putLong("client_id", clientId);
		// The focusFlag field is sent under the key set_focus.
		packetBuff.putInt("set_focus", focusFlag);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff packetBuff) {
		return parseFocusPatient(packetBuff);
	}

}
