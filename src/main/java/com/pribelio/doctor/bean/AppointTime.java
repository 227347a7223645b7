/*
 * Holds one bookable slot as a display label, a millisecond timestamp and an integer status;
 * nothing here keeps the label and the timestamp in step.
 */
package com.pribelio.doctor.bean;

/**
 * 预约时间段
 */
public class AppointTime {
    private String time;
    private long timeMills;
    private int status;

    public String getTime() {
        return time;
    }

    public long getTimeMills() {
        return timeMills;
    }

    public int getStatus() {
        return status;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimeMills(long timeMills) {
        this.timeMills = timeMills;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
