package com.pribelio.doctor.protocol.bean;

/**
 * A labelled count over a time window with a status; only count and status can be read back.
 */
public class TimedCountBean {
    private int count;
    private long endTime;
    private String label;
    private long startTime;
    private int status;

    public int getCount() {
        return this.count;
    }

    public int getStatus() {
        return this.status;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
