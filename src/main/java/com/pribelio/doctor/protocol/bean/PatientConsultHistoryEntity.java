/*
 * Represents one entry in a patient's consultation or order history, built in full through the
 * constructor and changeable afterwards through setters. advisoryType is classified by the TYPE_
 * constants, and the order is identified both by orderId and by sheetUuid.
 */
package com.pribelio.doctor.protocol.bean;

import java.io.Serializable;

/**  咨询历史，历史订单
 */
public class PatientConsultHistoryEntity implements Serializable{

	/**
	 * These are the values advisoryType takes, but the constructor and setAdvisoryType accept any
	 * int, so a value outside 1 to 3 is stored unchanged.
	 */
	public static final int TYPE_FREE = 1;
	public static final int TYPE_QUICK = 2;
	public static final int TYPE_TEL = 3;
	
	private int advisoryType;// 1图文订单,2快速订单,3电话订单
	private String advisoryContent;
	private String advisorySymptoms;
	/**
	 * A long whose unit is not fixed by this class; it is only stored and returned.
	 */
	private long advisoryTime;
	private long orderId;
	private String sheetUuid;

	public PatientConsultHistoryEntity(int advisoryType, String advisoryContent, String advisorySymptoms,
		long advisoryTime, long orderId, String sheetUuid) {
		super();
		this.advisoryType = advisoryType;
		this.advisoryContent = advisoryContent;
		this.advisorySymptoms = advisorySymptoms;
		this.advisoryTime = advisoryTime;
		this.orderId = orderId;
		this.sheetUuid = sheetUuid;
	}

	public String getAdvisoryContent() {
		return advisoryContent;
	}

	public String getAdvisorySymptoms() {
		return advisorySymptoms;
	}

	public long getAdvisoryTime() {
		return advisoryTime;
	}

	public int getAdvisoryType() {
		return advisoryType;
	}

	public long getOrderId() {
		return orderId;
	}

	public String getSheetUuid() {
		return sheetUuid;
	}

	public void setAdvisoryContent(String advisoryContent) {
		this.advisoryContent = advisoryContent;
	}

	public void setAdvisorySymptoms(String advisorySymptoms) {
		this.advisorySymptoms = advisorySymptoms;
	}

	public void setAdvisoryTime(long advisoryTime) {
		this.advisoryTime = advisoryTime;
	}

	public void setAdvisoryType(int advisoryType) {
		this.advisoryType = advisoryType;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public void setSheetUuid(String sheetUuid) {
		this.sheetUuid = sheetUuid;
	}

}
