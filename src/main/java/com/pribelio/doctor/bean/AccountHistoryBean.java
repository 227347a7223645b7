/*
 * Mutable holder for one account bill record: an id, a month label, several revenue amounts with
 * their matching counts, and a total. Fields are read and written only through paired getters and
 * setters. Nothing links the fields, so totalRevenue is whatever a caller sets and is never
 * recomputed from the parts.
 */
package com.pribelio.doctor.bean;

public class AccountHistoryBean {

    private int billId;
    /**
     * Kept as the text it was given; no month format is checked here.
     */
    private String currentMonth;
    /**
     * The amounts are float, so adding many of them can pick up small rounding errors. Compare
     * totals with a tolerance, not with ==.
     */
    private float workRevenue;
    private float commenOrderRevenue;
    private int commenOrderCount;
    private float shootTargetAward;
    private float inviteFensRevenue;
    private int inviteFensCount;
    private int attendanceCount;
    /**
     * Set on its own; calling the other revenue setters leaves it unchanged.
     */
    private float totalRevenue;

    public int getAttendanceCount() {
        return attendanceCount;
    }

    public int getBillId() {
        return billId;
    }

    public int getCommenOrderCount() {
        return commenOrderCount;
    }

    public float getCommenOrderRevenue() {
        return commenOrderRevenue;
    }

    public String getCurrentMonth() {
        return currentMonth;
    }

    public int getInviteFensCount() {
        return inviteFensCount;
    }

    public float getInviteFensRevenue() {
        return inviteFensRevenue;
    }

    public float getShootTargetAward() {
        return shootTargetAward;
    }

    public float getTotalRevenue() {
        return totalRevenue;
    }

    public float getWorkRevenue() {
        return workRevenue;
    }

    public void setAttendanceCount(int count) {
        this.attendanceCount = count;
    }

    public void setBillId(int id) {
        this.billId = id;
    }

    public void setCommenOrderCount(int count) {
        this.commenOrderCount = count;
    }

    public void setCommenOrderRevenue(float revenue) {
        this.commenOrderRevenue = revenue;
    }

    public void setCurrentMonth(String month) {
        this.currentMonth = month;
    }

    public void setInviteFensCount(int count) {
        this.inviteFensCount = count;
    }

    public void setInviteFensRevenue(float revenue) {
        this.inviteFensRevenue = revenue;
    }

    public void setShootTargetAward(float award) {
        this.shootTargetAward = award;
    }

    public void setTotalRevenue(float revenue) {
        this.totalRevenue = revenue;
    }

    public void setWorkRevenue(float revenue) {
        this.workRevenue = revenue;
    }
}
