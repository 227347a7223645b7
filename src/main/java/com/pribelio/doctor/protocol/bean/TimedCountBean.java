package com.pribelio.doctor.protocol.bean;

/**
 * Hotspot praise reply: the praise count and is_praise flag, with the hotspot and praising doctor;
 * only count and isPraise can be read back.
 */
public class TimedCountBean {
    private int count;
    private long praiseDoctorId;
    private String praiseDoctorHeadUrl;
    private long hotspotId;
    private int isPraise;

    public int getCount() {
        return this.count;
    }

    public int getIsPraise() {
        return this.isPraise;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPraiseDoctorId(long praiseDoctorId) {
        this.praiseDoctorId = praiseDoctorId;
    }

    public void setPraiseDoctorHeadUrl(String praiseDoctorHeadUrl) {
        this.praiseDoctorHeadUrl = praiseDoctorHeadUrl;
    }

    public void setHotspotId(long hotspotId) {
        this.hotspotId = hotspotId;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }
}
