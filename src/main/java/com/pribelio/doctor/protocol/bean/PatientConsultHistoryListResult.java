/*
 * Holds a batch of PatientConsultHistoryEntity entries and a separate advisoryCnt; the two are set
 * independently, so the count need not equal the list size.
 */
package com.pribelio.doctor.protocol.bean;

import java.io.Serializable;
import java.util.List;

/** 患者随访，历史订单
 */
public class PatientConsultHistoryListResult implements Serializable{
	private int advisoryCnt;
	private List<PatientConsultHistoryEntity> advisoryList;
	
	public int getAdvisoryCnt() {
		return advisoryCnt;
	}
	public List<PatientConsultHistoryEntity> getAdvisoryList() {
		return advisoryList;
	}
	public void setAdvisoryCnt(int advisoryCnt) {
		this.advisoryCnt = advisoryCnt;
	}
	public void setAdvisoryList(
		List<PatientConsultHistoryEntity> advisoryList) {
		this.advisoryList = advisoryList;
	}
}
