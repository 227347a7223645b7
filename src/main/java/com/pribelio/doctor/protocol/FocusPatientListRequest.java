/*
 * Builds the command-116 request for the patients a user follows and parses the reply into a
 * FocusPatientBean. onPacket writes the userId and clientInfoSeq set beforehand as user_id and
 * client_info_seq. parserResponse calls parseFocusPatients, which copies fifteen fields of each
 * patient_list entry into a FocusPatient.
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

/**
 * 获取关注的患者列表协议
 */
public class FocusPatientListRequest extends Request {
	
	private String userId;
	private long clientInfoSeq;
	
	public FocusPatientListRequest(Context context) {
		super(context);
		setCmdId(116);
	}
	/**
	 * 解析关注患者列表返回结果
	 */
	public FocusPatientBean parseFocusPatients (PacketBuff buff){
		FocusPatientBean focusPatientBean = new FocusPatientBean();
		// Unlike the article and plan parsers, this count is taken from the reply's patient_cnt,
		// not from the array length. It can therefore differ from the size of the list if the two
		// disagree.
		focusPatientBean.setPatientCnt(buff.getInt("patient_cnt"));
		ProtocolEntityArray array = buff.getEntityArray("patient_list");
		List<FocusPatient> focusPatients = new ArrayList<FocusPatient>();
		// There is no catch inside the loop, so an exception on any entry ends the parse with no
		// partial result.
		for(int i = 0; i < array.length(); i++){
			ProtocolEntity entity = array.get(i);
			FocusPatient focusPatient = new FocusPatient();
			focusPatient.setClientId(entity.getInt("client_id"));
			focusPatient.setPatientId(entity.getLong("patient_id"));
			focusPatient.setPatientType(entity.getInt("patient_type"));
			focusPatient.setPatientName(entity.getString("patient_name"));
			focusPatient.setPatientHeadUrl(entity.getString("patient_head_url"));
			focusPatient.setPatientAge(entity.getString("patient_age"));
			focusPatient.setPatientSex(entity.getString("patient_sex"));
			// Each entry carries its own client_info_seq, which is separate from the clientInfoSeq
			// sent in the request.
			focusPatient.setClientInfoSeq(entity.getLong("client_info_seq"));
			focusPatient.setPatientState(entity.getInt("patient_state"));
			// The tag_list value is kept as one raw string; no splitting happens here.
			focusPatient.setTagListStr(entity.getString("tag_list"));
			focusPatient.setFocusId(entity.getInt("focus_id"));
			focusPatient.setRemarkName(entity.getString("remark_name"));
			focusPatient.setVipType(entity.getInt("vip_type"));
			focusPatient.setIsScanUser(entity.getInt("is_scan_user"));
			focusPatient.setIsVip(entity.getInt("is_vip"));
			focusPatients.add(focusPatient);
		}
		focusPatientBean.setFocusPatientList(focusPatients);
		return focusPatientBean;
	}

	public void setClientInfoSeq(long clientInfoSeq) {
		this.clientInfoSeq = clientInfoSeq;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("user_id", userId);
		buff.putLong("client_info_seq", clientInfoSeq);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff reader) {
		return parseFocusPatients(reader);
	}
}
