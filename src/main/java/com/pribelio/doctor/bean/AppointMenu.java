/*
 * Mutable state of one date tab in the appointment settings: the raw and display forms of the
 * date, a weekday label, and two flags.
 */
package com.pribelio.doctor.bean;

/**
 * 预约设置日期菜单项
 */
public class AppointMenu {
    private String date;
    private String formatDate;
    private String week;
    /**
     * Marks the tab that is currently selected; false until set.
     */
    private boolean isChoose;
    /**
     * A second independent flag, also false by default; nothing here links it to isChoose.
     */
    private boolean isAppoint;

    public String getDate() {
        return date;
    }

    public String getFormatDate() {
        return formatDate;
    }

    public String getWeek() {
        return week;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public boolean isAppoint() {
        return isAppoint;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFormatDate(String formatDate) {
        this.formatDate = formatDate;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public void setChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }

    public void setAppoint(boolean isAppoint) {
        this.isAppoint = isAppoint;
    }
}
