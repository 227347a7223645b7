/*
 * Paged request with command id 0x73. It sends a user id, page index and page size, and parses the
 * reply's advisory_list array into RecentConsultationEntity objects. Each array element is read
 * field by field and passed to the entity constructor in a fixed order. The result carries both
 * the parsed list and a count.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.InvalidProtocolBufferException;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.bean.RecentConsultationEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetRecentConsultationRequest extends Request {
	public GetRecentConsultationRequest(Context context) {
		super(context);
		this.setCmdId(0x73);
	}

	private int pageIndex;
	private int pageCount;
	private String userId;

	
	public RecentConsultationListResult parseRecentConsultations(PacketBuff packetBuff) {
		RecentConsultationListResult consultationListResult = new GetRecentConsultationRequest.RecentConsultationListResult();
		List<RecentConsultationEntity> advisoryList = new ArrayList<RecentConsultationEntity>();
		ProtocolEntityArray protocolEntityArray = packetBuff.getEntityArray("advisory_list");
		// The count is the array length, taken before any element is parsed, so it can be larger
		// than the final list.
		int size = protocolEntityArray.length();
		consultationListResult.setAdvisoryCnt(size);
		// Each element is parsed on its own. A RuntimeException from one element is printed and
		// that element is skipped, so the rest still load. For example, 5 entries with one failure
		// give advisoryCnt 5 and a list of 4.
		for (int i = 0; i < size; i++) {
			try {
				ProtocolEntity entity = protocolEntityArray.get(i);
				int advisory_type = entity.getInt("advisory_type");
				String advisory_content = entity.getString("advisory_content");
				long friend_client_id = entity.getLong("friend_client_id");
				String patient_name = entity.getString("patient_name");
				String patient_avatar = entity.getString("patient_avatar");
				int patient_id = entity.getInt("patient_id");
				int patient_type = entity.getInt("patient_type");
				long advisory_time = entity.getLong("advisory_time");
				long order_id = entity.getLong("order_id");
				String sheet_uuid = entity.getString("sheet_uuid");
				int focus_status = entity.getInt("focus_status");
				int vip_type = entity.getInt("vip_type");
				int is_scan_user = entity.getInt("is_scan_user");
				
				// The argument order must match the constructor's parameter order. Several
				// neighbouring arguments share a type, so reordering them would still compile.
				RecentConsultationEntity patientEntity = new RecentConsultationEntity(
						advisory_type, advisory_content, friend_client_id, patient_name, patient_avatar,
						patient_id, patient_type, advisory_time, order_id, sheet_uuid, 
						focus_status, vip_type, is_scan_user);
				advisoryList.add(patientEntity);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			
		}
		consultationListResult.setAdvisoryList(advisoryList);

		return consultationListResult;
	}

	/**
	 * Non-static inner class, so each instance keeps a reference to the
	 * GetRecentConsultationRequest that created it.
	 */
	public class RecentConsultationListResult implements Serializable {
		private int advisoryCnt;
		private List<RecentConsultationEntity> advisoryList;

		public int getAdvisoryCnt() {
			return advisoryCnt;
		}

		public List<RecentConsultationEntity> getAdvisoryList() {
			return advisoryList;
		}

		public void setAdvisoryCnt(int advisoryCnt) {
			this.advisoryCnt = advisoryCnt;
		}

		public void setAdvisoryList(List<RecentConsultationEntity> advisoryList) {
			this.advisoryList = advisoryList;
		}
		

	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	@Override
	public int onPacket(PacketBuff packetBuff) {
		// page_index and page_count are sent as 0 when their setters have not been called.
		packetBuff.putString("user_id", userId);
		packetBuff.putInt("page_index", pageIndex);
		packetBuff.putInt("page_count", pageCount);
		return 0;
	}

	@Override
	public Object parserResponse(PacketBuff packetBuff) {
		return parseRecentConsultations(packetBuff);
	}

}
