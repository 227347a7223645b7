/*
 * Pairs one AppointMenu with a list of AppointTime entries. Both fields are package-visible, and
 * the setter stores the list reference it is given without copying it.
 */
package com.pribelio.doctor.bean;

import java.util.List;

public class Appointment {
	AppointMenu mAppointMenu;
	List<AppointTime> mTimeList;
	
	public AppointMenu getAppointMenu() {
		return mAppointMenu;
	}
	public List<AppointTime> getTimeList() {
		return mTimeList;
	}
	public void setAppointMenu(AppointMenu appointMenu) {
		mAppointMenu = appointMenu;
	}
	public void setTimeList(List<AppointTime> timeList) {
		mTimeList = timeList;
	}
}
