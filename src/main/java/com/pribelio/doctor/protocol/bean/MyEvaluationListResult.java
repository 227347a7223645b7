/*
 * Holds a batch of MyEvaluationBean entries and a separate evaluateCnt; neither setter updates the
 * other, so the count need not equal the list size.
 */
package com.pribelio.doctor.protocol.bean;

import java.io.Serializable;
import java.util.List;

public class MyEvaluationListResult implements Serializable {
	private int evaluateCnt;
	private List<MyEvaluationBean> evaluateList;


	public int getEvaluateCnt() {
		return evaluateCnt;
	}

	public List<MyEvaluationBean> getEvaluateList() {
		return evaluateList;
	}

	public void setEvaluateCnt(int evaluateCnt) {
		this.evaluateCnt = evaluateCnt;
	}

	public void setEvaluateList(List<MyEvaluationBean> evaluateList) {
		this.evaluateList = evaluateList;
	}

}
