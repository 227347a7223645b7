/*
 * Pairs a list of plan record database beans with recordCnt. Neither setter updates the other, so
 * the count is whatever was set and may differ from the list size.
 */
package com.pribelio.doctor.protocol.bean;

import com.pribelio.doctor.db.bean.RecordPlanDbBean;

import java.io.Serializable;
import java.util.List;

public class PlanRecordListResult implements Serializable {
	private int recordCnt;
	private List<RecordPlanDbBean> recordList;

	
	
	public int getRecordCnt() {
		return recordCnt;
	}

	public List<RecordPlanDbBean> getRecordList() {
		return recordList;
	}

	public void setRecordCnt(int recordCnt) {
		this.recordCnt = recordCnt;
	}

	public void setRecordList(List<RecordPlanDbBean> recordList) {
		this.recordList = recordList;
	}
}
