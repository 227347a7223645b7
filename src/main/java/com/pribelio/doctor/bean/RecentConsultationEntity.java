/*
 * Holds one recent consultation row: advisory type and text, the patient's identity, avatar and
 * type, the request time, and order, sheet, focus, VIP and scan values. It is filled through the
 * thirteen-argument constructor or through setters and has no Gson annotations. The type codes for
 * advisoryType and patientType are the public constants declared here.
 */
package com.pribelio.doctor.bean;

import java.io.Serializable;

/**
 * 房间里最近接诊的实体
 * 
 */
public class RecentConsultationEntity implements Serializable {
	/**
	 * Values for advisoryType; the numbering does not follow declaration order: free is 1, quick
	 * is 2, telephone is 3.
	 */
	public static final int TYPE_QUICK = 2;
	public static final int TYPE_FREE = 1;
	public static final int TYPE_TEL = 3;

	private int advisoryType;// 咨询类型
	private String advisoryContent;// 咨询内容
	private long friendClientId;
	private String patientName;
	private String patientAvatar;// 头像
	/**
	 * An int, while friendClientId and orderId are longs, so ids above Integer.MAX_VALUE cannot be
	 * stored here.
	 */
	private int patientId;
	private int patientType;// 患者类型
	private long advisoryTime;// 患者咨询的时间
	private long orderId;
	private String sheetUuid;
	private int focusStatus;
	private int vipType;
	private int isScanUser;

	/**
	 * Values for patientType; 0 is also what the no-arg constructor leaves in the field.
	 */
	public static final int TYPE_PATIENT_NONE = 0;
	public static final int TYPE_PATIENT_BABY = 1;
	public static final int TYPE_PATIENT_MOM = 2;

	public RecentConsultationEntity() {
		super();
	}

	/**
	 * Each argument is assigned to the field of the same name; several int parameters sit side by
	 * side, so swapping patientId and patientType, for example, would compile without error.
	 */
	public RecentConsultationEntity(int advisoryType, String advisoryContent,
			long friendClientId, String patientName, String patientAvatar,
			int patientId, int patientType, long advisoryTime, long orderId,
			String sheetUuid, int focusStatus, int vipType, int isScanUser) {
		super();
		this.advisoryType = advisoryType;
		this.advisoryContent = advisoryContent;
		this.friendClientId = friendClientId;
		this.patientName = patientName;
		this.patientAvatar = patientAvatar;
		this.patientId = patientId;
		this.patientType = patientType;
		this.advisoryTime = advisoryTime;
		this.orderId = orderId;
		this.sheetUuid = sheetUuid;
		this.focusStatus = focusStatus;
		this.vipType = vipType;
		this.isScanUser = isScanUser;
	}

	public String getAdvisoryContent() {
		return advisoryContent;
	}

	public long getAdvisoryTime() {
		return advisoryTime;
	}

	public int getAdvisoryType() {
		return advisoryType;
	}

	public int getFocusStatus() {
		return focusStatus;
	}

	public long getFriendClientId() {
		return friendClientId;
	}

	public long getOrderId() {
		return orderId;
	}

	public String getPatientAvatar() {
		return patientAvatar;
	}

	public int getPatientId() {
		return patientId;
	}

	public String getPatientName() {
		return patientName;
	}

	public int getPatientType() {
		return patientType;
	}

	public String getSheetUuid() {
		return sheetUuid;
	}

	public int getVipType() {
		return vipType;
	}

	/**
	 * Named like a boolean getter but returns the raw int flag that setScanUser stores.
	 */
	public int isScanUser() {
		return isScanUser;
	}

	public void setAdvisoryContent(String advisoryContent) {
		this.advisoryContent = advisoryContent;
	}

	public void setAdvisoryTime(long advisoryTime) {
		this.advisoryTime = advisoryTime;
	}

	public void setAdvisoryType(int advisoryType) {
		this.advisoryType = advisoryType;
	}

	public void setFocusStatus(int focusStatus) {
		this.focusStatus = focusStatus;
	}

	public void setFriendClientId(long friendClientId) {
		this.friendClientId = friendClientId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public void setPatientAvatar(String patientAvatar) {
		this.patientAvatar = patientAvatar;
	}

	public void setPatientId(int patientId) {
		this.patientId = patientId;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public void setPatientType(int patientType) {
		this.patientType = patientType;
	}

	public void setScanUser(int isScanUser) {
		this.isScanUser = isScanUser;
	}

	public void setSheetUuid(String sheetUuid) {
		this.sheetUuid = sheetUuid;
	}

	public void setVipType(int vipType) {
		this.vipType = vipType;
	}
}
