/*
 * Holds two durations as plain longs, written and read through accessors. Nothing is checked, and
 * both are 0 until set.
 */
package com.pribelio.doctor.protocol.bean;

/**
 * 急诊剩余时长及总时长
 */
public class EmergencyStateBean {
    private long onlineDuration;
    private long totalDuration;

    public void setOnlineDuration(long onlineDuration) {
        this.onlineDuration = onlineDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public long getOnlineDuration() {
        return onlineDuration;
    }

    public long getTotalDuration() {
        return totalDuration;
    }
}
