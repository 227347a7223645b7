/*
 * Pairs a patientCnt counter with a list of FocusPatient records; the count is set separately and
 * is not derived from the list, which is stored as passed and stays null until set.
 */
package com.pribelio.doctor.protocol.bean;

import java.io.Serializable;
import java.util.List;

public class FocusPatientBean implements Serializable{
	private int patientCnt;
	private List<FocusPatient> mFocusPatientList;

	public int getPatientCnt() {
		return patientCnt;
	}

	public void setPatientCnt(int patientCnt) {
		this.patientCnt = patientCnt;
	}

	public List<FocusPatient> getFocusPatientList() {
		return mFocusPatientList;
	}

	public void setFocusPatientList(List<FocusPatient> focusPatientList) {
		mFocusPatientList = focusPatientList;
	}
}
