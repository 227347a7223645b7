/*
 * Each accessor pair only copies a field, so the four RecordTelDbBean lists are whatever list
 * objects the caller supplies, null until set, and the getters return those same objects. Nothing
 * here checks that remainDuration stays at or below totalDuration, that a record sits in only one
 * list, or how serverStatus relates to the lists' contents.
 */
package com.pribelio.doctor.protocol.bean;

import com.pribelio.doctor.db.bean.RecordTelDbBean;

import java.util.List;

/**
 * Phone-consult service status: the server status, the total and remaining online duration, the
 * notice fields and the waiting, in-service, reservation and completed call lists.
 */
public class TelRecordSummary {
    /**
     * The four lists are kept apart; nothing here merges, sorts or counts them.
     */
    private List<RecordTelDbBean> reservationList;
    /**
     * totalDuration and remainDuration are held as long values; noticeType, noticeNickname and
     * noticeHeadUrl have setters only.
     */
    private long remainDuration;
    private String noticeNickname;
    private List<RecordTelDbBean> completeList;
    private String noticeHeadUrl;
    private long totalDuration;
    private int noticeType;
    private List<RecordTelDbBean> waitingList;
    /**
     * serverStatus is a plain int with no named values in this class, so any int passes through.
     */
    private int serverStatus;
    private List<RecordTelDbBean> inServiceList;

    public List<RecordTelDbBean> getReservationList() {
        return this.reservationList;
    }

    /**
     * Returns the stored value as is; the remaining time is not computed from totalDuration here.
     */
    public long getRemainDuration() {
        return this.remainDuration;
    }

    public List<RecordTelDbBean> getCompleteList() {
        return this.completeList;
    }

    public long getTotalDuration() {
        return this.totalDuration;
    }

    public List<RecordTelDbBean> getWaitingList() {
        return this.waitingList;
    }

    public int getServerStatus() {
        return this.serverStatus;
    }

    public List<RecordTelDbBean> getInServiceList() {
        return this.inServiceList;
    }

    public void setReservationList(List<RecordTelDbBean> reservationList) {
        this.reservationList = reservationList;
    }

    public void setRemainDuration(long remainDuration) {
        this.remainDuration = remainDuration;
    }

    public void setNoticeNickname(String noticeNickname) {
        this.noticeNickname = noticeNickname;
    }

    public void setCompleteList(List<RecordTelDbBean> completeList) {
        this.completeList = completeList;
    }

    public void setNoticeHeadUrl(String noticeHeadUrl) {
        this.noticeHeadUrl = noticeHeadUrl;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setWaitingList(List<RecordTelDbBean> waitingList) {
        this.waitingList = waitingList;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public void setServerStatus(int serverStatus) {
        this.serverStatus = serverStatus;
    }

    public void setInServiceList(List<RecordTelDbBean> inServiceList) {
        this.inServiceList = inServiceList;
    }
}
