/*
 * Records one past bill: its ID, month text, attendance, ordinary-order and invite-fan counts, and
 * four component amounts plus a total, all float. Unlike AccountDetailsEntity it has no display or
 * hide flags, no rules URL and no no-argument constructor. Every instance is therefore built with
 * all ten values at once and may be changed afterwards through setters.
 */
package com.pribelio.doctor.protocol.bean;

import java.io.Serializable;

public class AccountHistoryEntity implements Serializable {
    /*做出诊工资的订单数*/
    private int attendanceCount;
    /*账单编号*/
    private int billId;
    /*普通单数*/
    private int commenOrderCount;
    /*普通单金币*/
    private float commenOrderRevenue;
    /*什么时间的信息*/
    private String currentMonth;
    /**
     * Count paired with the amount in inviteFensRevenue, mirroring the 5) and 5-1 fields of
     * AccountDetailsEntity.
     */
    private int inviteFensCount;
    private float inviteFensRevenue;
    /**
     * Only the award amount is kept; unlike AccountDetailsEntity there is no target count beside
     * it.
     */
    private float shootTargetAward;
    /*总计*/
    private float totalRevenue;
    /**
     * Stored as given; neither this nor totalRevenue is computed from the other amounts.
     */
    private float workRevenue;
    /**
     * The only constructor, so every field must be supplied. Parameters follow the alphabetical
     * order of the field names, from attendanceCount to workRevenue. Several neighbours share a
     * type, such as the float pair totalRevenue and workRevenue, so swapping them still compiles
     * and only corrupts the values.
     */
    public AccountHistoryEntity(int attendanceCount, int billId, int commenOrderCount, float commenOrderRevenue, String currentMonth, int inviteFensCount, float inviteFensRevenue, float shootTargetAward, float totalRevenue, float workRevenue) {
        this.attendanceCount = attendanceCount;
        this.billId = billId;
        this.commenOrderCount = commenOrderCount;
        this.commenOrderRevenue = commenOrderRevenue;
        this.currentMonth = currentMonth;
        this.inviteFensCount = inviteFensCount;
        this.inviteFensRevenue = inviteFensRevenue;
        this.shootTargetAward = shootTargetAward;
        this.totalRevenue = totalRevenue;
        this.workRevenue = workRevenue;
    }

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
    public void setAttendanceCount(int attendanceCount) {
        this.attendanceCount = attendanceCount;
    }
    public void setBillId(int billId) {
        this.billId = billId;
    }
    public void setCommenOrderCount(int commenOrderCount) {
        this.commenOrderCount = commenOrderCount;
    }
    public void setCommenOrderRevenue(float commenOrderRevenue) {
        this.commenOrderRevenue = commenOrderRevenue;
    }
    public void setCurrentMonth(String currentMonth) {
        this.currentMonth = currentMonth;
    }
    public void setInviteFensCount(int inviteFensCount) {
        this.inviteFensCount = inviteFensCount;
    }
    public void setInviteFensRevenue(float inviteFensRevenue) {
        this.inviteFensRevenue = inviteFensRevenue;
    }
    public void setShootTargetAward(float shootTargetAward) {
        this.shootTargetAward = shootTargetAward;
    }
    public void setTotalRevenue(float totalRevenue) {
        this.totalRevenue = totalRevenue;
    }
    public void setWorkRevenue(float workRevenue) {
        this.workRevenue = workRevenue;
    }
}
