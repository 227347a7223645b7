/*
 * Holds a batch of label database beans together with a count; labelCnt is set on its own and is
 * never checked against the size of labelList.
 */
package com.pribelio.doctor.protocol.bean;

import com.pribelio.doctor.db.bean.LabelDbBean;

import java.io.Serializable;
import java.util.List;

public class LabelListResult implements Serializable {
	private int labelCnt;
	/**
	 * The getter returns this same list object, so changes a caller makes to it show up here.
	 */
	private List<LabelDbBean> labelList;
	

	public int getLabelCnt() {
		return labelCnt;
	}

	public List<LabelDbBean> getLabelList() {
		return labelList;
	}

	public void setLabelCnt(int labelCnt) {
		this.labelCnt = labelCnt;
	}

	public void setLabelList(List<LabelDbBean> labelList) {
		this.labelList = labelList;
	}

}
