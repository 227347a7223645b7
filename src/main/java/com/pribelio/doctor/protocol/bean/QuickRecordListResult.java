/*
 * Gathers the quick-consultation state into one result: three count-and-list pairs for cancelled
 * records, queued requests and handled records, plus a waiting count, emergency and offline flags,
 * durations and an overtime state. Each count is set on its own and is not derived from its list,
 * so the two can disagree.
 */
package com.pribelio.doctor.protocol.bean;

import com.pribelio.doctor.db.bean.QuickRecordCancelBean;
import com.pribelio.doctor.db.bean.RecordQuickDbBean;

import java.io.Serializable;
import java.util.List;

public class QuickRecordListResult implements Serializable {
	private int cancelCnt;
	private List<QuickRecordCancelBean> cancelList;
	/**
	 * The duration fields mix types: durationPerOrder is an int while onlineDuration and
	 * totalDuration are longs, and this class fixes no unit for any of them.
	 */
	private int durationPerOrder;
	/**
	 * isEmergencyOpen and offlineType are stored as ints, and no codes for them are defined here.
	 */
	private int isEmergencyOpen;
	private int offlineType;
	private long onlineDuration;
	private int overTimeState;  //0正常,1超时
	private int queueCnt;
	/**
	 * Each queue entry is a QuickRecordQueueBean carrying its own countdown value.
	 */
	private List<QuickRecordQueueBean> queueList;
	private int recordCnt;
	private List<RecordQuickDbBean> recordList;
	private long totalDuration;
	/**
	 * waitCnt has no list of its own, unlike the cancel, queue and record counts.
	 */
	private int waitCnt;


	public int getCancelCnt() {
		return cancelCnt;
	}

	public List<QuickRecordCancelBean> getCancelList() {
		return cancelList;
	}

	public int getDurationPerOrder() {
		return durationPerOrder;
	}

	public int getIsEmergencyOpen() {
		return isEmergencyOpen;
	}

	public int getOfflineType() {
		return offlineType;
	}

	public long getOnlineDuration() {
		return onlineDuration;
	}

	public int getOverTimeState() {
		return overTimeState;
	}

	public int getQueueCnt() {
		return queueCnt;
	}

	public List<QuickRecordQueueBean> getQueueList() {
		return queueList;
	}

	public int getRecordCnt() {
		return recordCnt;
	}

	public List<RecordQuickDbBean> getRecordList() {
		return recordList;
	}

	public long getTotalDuration() {
		return totalDuration;
	}

	public int getWaitCnt() {
		return waitCnt;
	}

	public void setCancelCnt(int cancelCnt) {
		this.cancelCnt = cancelCnt;
	}

	public void setCancelList(List<QuickRecordCancelBean> cancelList) {
		this.cancelList = cancelList;
	}

	public void setDurationPerOrder(int durationPerOrder) {
		this.durationPerOrder = durationPerOrder;
	}

	public void setIsEmergencyOpen(int isEmergencyOpen) {
		this.isEmergencyOpen = isEmergencyOpen;
	}

	public void setOfflineType(int offlineType) {
		this.offlineType = offlineType;
	}

	public void setOnlineDuration(long onlineDuration) {
		this.onlineDuration = onlineDuration;
	}

	public void setOverTimeState(int overTimeState) {
		this.overTimeState = overTimeState;
	}

	public void setQueueCnt(int queueCnt) {
		this.queueCnt = queueCnt;
	}

	public void setQueueList(List<QuickRecordQueueBean> queueList) {
		this.queueList = queueList;
	}

	public void setRecordCnt(int recordCnt) {
		this.recordCnt = recordCnt;
	}

	public void setRecordList(List<RecordQuickDbBean> recordList) {
		this.recordList = recordList;
	}

	public void setTotalDuration(long totalDuration) {
		this.totalDuration = totalDuration;
	}

	public void setWaitCnt(int waitCnt) {
		this.waitCnt = waitCnt;
	}

}
