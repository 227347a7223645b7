package com.pribelio.doctor.protocol.bean;

import com.pribelio.doctor.db.bean.RecordTelDbBean;

import java.util.List;

/**
 * Call records split into today, week, month and all lists, with the query window, keyword and
 * remark.
 */
public class TelRecordSummary {
    private List<RecordTelDbBean> allList;
    /**
     * startTime and endTime are held as long values; total, keyword and remark have setters only.
     */
    private long endTime;
    private String keyword;
    private List<RecordTelDbBean> monthList;
    private String remark;
    private long startTime;
    private int total;
    private List<RecordTelDbBean> todayList;
    private int type;
    private List<RecordTelDbBean> weekList;

    public List<RecordTelDbBean> getAllList() {
        return this.allList;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public List<RecordTelDbBean> getMonthList() {
        return this.monthList;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public List<RecordTelDbBean> getTodayList() {
        return this.todayList;
    }

    public int getType() {
        return this.type;
    }

    public List<RecordTelDbBean> getWeekList() {
        return this.weekList;
    }

    public void setAllList(List<RecordTelDbBean> allList) {
        this.allList = allList;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setMonthList(List<RecordTelDbBean> monthList) {
        this.monthList = monthList;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTodayList(List<RecordTelDbBean> todayList) {
        this.todayList = todayList;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWeekList(List<RecordTelDbBean> weekList) {
        this.weekList = weekList;
    }
}
