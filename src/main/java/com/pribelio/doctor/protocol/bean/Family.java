/*
 * Plain mutable holder for one patient entry, holding a patient id and type, a client id, a focus
 * status, a name and a head image URL. It has only getters and setters with no checks, so every
 * field stays 0 or null until set. Lists of it are carried by FamilyBean and FansBean, and
 * Serializable lets the whole object travel through Java serialization.
 */
package com.pribelio.doctor.protocol.bean;

import java.io.Serializable;

public class Family implements Serializable {
	private int clientId;
	private String familyHeadUrl;
	private String familyName;
	private int focusStatus;
	/**
	 * patientId is a long while clientId here is an int; FocusPatient keeps clientId as a long, so
	 * copying between the two narrows it.
	 */
	private long patientId; // 宝宝id
	private int patientType;

	public int getClientId() {
		return clientId;
	}

	public String getFamilyHeadUrl() {
		return familyHeadUrl;
	}

	public String getFamilyName() {
		return familyName;
	}

	public int getFocusStatus() {
		return focusStatus;
	}

	public long getPatientId() {
		return patientId;
	}

	public int getPatientType() {
		return patientType;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public void setFamilyHeadUrl(String familyHeadUrl) {
		this.familyHeadUrl = familyHeadUrl;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public void setFocusStatus(int focusStatus) {
		this.focusStatus = focusStatus;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public void setPatientType(int patientType) {
		this.patientType = patientType;
	}
}
