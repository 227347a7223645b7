/*
 * Pairs a list of record database beans with recordCnt; the two are set separately, so the count
 * need not equal the list size.
 */
package com.pribelio.doctor.protocol.bean;

import com.pribelio.doctor.db.bean.RecordDbBean;

import java.io.Serializable;
import java.util.List;

public class RecordListResult implements Serializable {
	private int recordCnt;
	private List<RecordDbBean> recordList;

	public int getRecordCnt() {
		return recordCnt;
	}

	public List<RecordDbBean> getRecordList() {
		return recordList;
	}

	public void setRecordCnt(int recordCnt) {
		this.recordCnt = recordCnt;
	}

	public void setRecordList(List<RecordDbBean> recordList) {
		this.recordList = recordList;
	}
}
