/*
 * Builds the command-171 request for a plan list and parses the reply into a DoctorPlanListResult.
 * setUserId and setClientId store the values that onPacket writes as user_id and client_id.
 * parserResponse hands the reply to parsePlanList, which turns each plan_list entry into a
 * DoctorPlanListEntity.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.InvalidProtocolBufferException;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.bean.DoctorPlanListEntity;
import com.pribelio.doctor.bean.DoctorPlanListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 类功能描述：获取计划列表 
 *
 */
public class DoctorPlanListRequest extends Request {
	private String userId;
	private long clientId;
	
	public DoctorPlanListRequest(Context context) {
		super(context);
		setCmdId(171);
	}

	public DoctorPlanListResult parsePlanList(PacketBuff reader) {
		DoctorPlanListResult result = new DoctorPlanListResult();
		List<DoctorPlanListEntity> list = new ArrayList<DoctorPlanListEntity>();
		// The plan_cnt value is read but not used. planCnt below is the array length, set before
		// the loop, so an entry skipped by the catch is still counted.
		reader.getInt("plan_cnt");	
		ProtocolEntityArray array = reader.getEntityArray("plan_list");
		int len = array.length();
        result.setPlanCnt(len);
        for (int i = 0; i < len; i++) {
            try {
				ProtocolEntity entity = array.get(i);
				long planId = entity.getLong("plan_id");
				// This local clientId is the entry's own value and shadows the request field; it
				// does not change what onPacket sends.
				long clientId = entity.getLong("client_id");
				String userName = entity.getString("plan_user_name");
				String time = entity.getString("plan_time");
				String recInfo = entity.getString("record_info");
				int isTimeOut = entity.getInt("is_time_out");
				DoctorPlanListEntity bean = new DoctorPlanListEntity(planId, clientId, userName, time, recInfo, isTimeOut);
				list.add(bean);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
        }
        result.setPlanList(list);
        return result;
	}
	
	public void setClientId(long clientId) {
		this.clientId = clientId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public int onPacket(PacketBuff buff) {
		buff.putString("user_id", userId);
		buff.putLong("client_id", clientId);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff reader) {
		return parsePlanList(reader);
	}
}
