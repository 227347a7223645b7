/*
 * Builds the command-119 request for a user's family member list and parses the reply into a
 * FamilyBean. onPacket writes the userId and clientId set beforehand as user_id and client_id.
 * parserResponse calls parseFamilyList, which maps each patient_list entry into a Family.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.Family;
import com.pribelio.doctor.protocol.bean.FamilyBean;

import java.util.ArrayList;
import java.util.List;

public class FamilyListRequest extends Request {
	private String userId;
	/**
	 * Held as an int and written with putInt, unlike the long client_id sent by the plan list
	 * request.
	 */
	private int clientId; 
	
	public FamilyListRequest(Context context) {
		super(context);
		setCmdId(119);
	}
	/**
	 * 解析家庭成员列表返回结果
	 */
	public FamilyBean parseFamilyList(PacketBuff buff) {
		FamilyBean familyBean = new FamilyBean();
		ProtocolEntityArray array = buff.getEntityArray("patient_list");
		List<Family> familys = new ArrayList<Family>();
        // There is no per-entry catch here, unlike the plan and article parsers. An exception
        // thrown while reading any entry leaves the method, so the caller gets no partial list.
        for (int i = 0; i < array.length(); i++) {
        	Family family = new Family();
        	ProtocolEntity entity = array.get(i);
        	family.setPatientType(entity.getInt("patient_type"));
        	family.setFamilyName(entity.getString("friend_name"));
        	family.setFamilyHeadUrl(entity.getString("friend_headUrl"));
        	family.setPatientId(entity.getLong("patient_id"));
        	family.setFocusStatus(entity.getInt("focus_status"));
        	family.setClientId(entity.getInt("client_id"));
        	familys.add(family);
		}
        familyBean.setFamilyList(familys);
		return familyBean;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("user_id", userId);
		buff.putInt("client_id", clientId);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff reader) {
		return parseFamilyList(reader);
	}

}
