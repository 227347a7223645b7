/*
 * Carries one month of earnings for the bill screen: a total, four component amounts with their
 * matching counts, attendance data, display and hide flags, a rules URL and a prompt text. Fields
 * are filled through setters after the implicit no-argument constructor, so any field never set
 * stays 0 or null. The class does no calculation or validation, and every getter returns exactly
 * what its setter last stored.
 */
package com.pribelio.doctor.protocol.bean;

import java.io.Serializable;

public class AccountDetailsEntity implements Serializable {

    /** 1) 当月总金币 */
    private float totalRevenue;
    /** 2) 打赏奖励 (2-1：打赏奖励总额、2-2：打赏目标数、2-3：目标奖励额) */
    private float shootTargetAward;
    /** 3) 出诊工资（3-1：完成单数、3-2：出诊工资--仅显示总额） */
    private float workRevenue;
    /** 4) 普通单数（4-1：普通单数、4-2：普通单数金额--仅显示总额） */
    private float commenOrderRevenue;
    /** 5) 邀请粉丝奖励（5-1：邀请粉丝奖励总额） */
    private float inviteFensRevenue;
    /** 完成订单数 */
    private int completeOrderCount;
    /** 是否显示订单总收入 1代表显示0代表不显示 */
    private int isHasWorkRevenue;
    /** 是否显示打赏奖励 1代表显示0代表不显示 */
    private int isHasTargetAward;
    /** 当前月份 */
    private String currentMonth;
    /** 5个额度的规则url */
    private String rulesUrl;
    /** 4-1
     * 普通单数 */
    private int commenOrderCount;
    /** 2-2
     * 打赏目标 */
    private int targetOrderCount;
    /** 是否今日签到 1代表签过0代表没有签 */
    private int isAttendanceToday;
    /*出勤金币（出勤率得金币，只和几号签到没关系）*/
    private int attendanceCount;
    /** 5-1
     * 邀请粉丝注册数 */
    private int inviteFensCount;
    /** 是否隐藏 邀请 粉丝 堆规则的 ui界面是否隐藏 */
    private int hideInviteFans;
    /** 是否隐藏 普通单数 堆规则的 ui界面是否隐藏*/
    private int hideCommenOrder;
    /** 是否隐藏 接单奖励 堆规则的 ui界面是否隐藏 */
    private int hideShootTarget;
    /** 是否隐藏 完成订单工资 堆规则的 ui界面是否隐藏 */
    private int hideFullWork;
    /** 账单界面提示语*/
    private String billWording;

    /**
     * Attendance coins are held as an int while the other amounts are float, so this getter
     * returns whole numbers only.
     */
    public int getAttendanceCount() {
        return attendanceCount;
    }

    public String getBillWording() {
        return billWording;
    }

    public int getCommenOrderCount() {
        return commenOrderCount;
    }

    public float getCommenOrderRevenue() {
        return commenOrderRevenue;
    }

    public int getCompleteOrderCount() {
        return completeOrderCount;
    }

    /**
     * The month is free text; no format is parsed or checked here, and it is null until
     * setCurrentMonth runs.
     */
    public String getCurrentMonth() {
        return currentMonth;
    }

    /**
     * The four hide getters return raw ints with no value legend in this class. The isHas flags
     * differ: their comments fix 1 as shown and 0 as not shown.
     */
    public int getHideCommenOrder() {
        return hideCommenOrder;
    }

    public int getHideFullWork() {
        return hideFullWork;
    }

    public int getHideInviteFans() {
        return hideInviteFans;
    }

    public int getHideShootTarget() {
        return hideShootTarget;
    }

    public int getInviteFensCount() {
        return inviteFensCount;
    }

    public float getInviteFensRevenue() {
        return inviteFensRevenue;
    }

    /**
     * A new object holds 0 here. By the field's 1/0 rule, that reads as not signed in today until
     * setIsAttendanceToday(1) is called.
     */
    public int getIsAttendanceToday() {
        return isAttendanceToday;
    }

    /**
     * Defaults to 0, which by its 1/0 rule means the tip award is not shown; only a stored 1 turns
     * it on.
     */
    public int getIsHasTargetAward() {
        return isHasTargetAward;
    }

    public int getIsHasWorkRevenue() {
        return isHasWorkRevenue;
    }

    /**
     * One URL serves the rules for all five amounts; it is returned as stored.
     */
    public String getRulesUrl() {
        return rulesUrl;
    }

    public float getShootTargetAward() {
        return shootTargetAward;
    }

    public int getTargetOrderCount() {
        return targetOrderCount;
    }

    /**
     * The total is stored as given. Nothing here adds up the four component amounts, so it can
     * differ from their sum.
     */
    public float getTotalRevenue() {
        return totalRevenue;
    }

    public float getWorkRevenue() {
        return workRevenue;
    }

    /**
     * Setters store values without range checks, so negative counts or flags other than 0 and 1
     * are kept as passed.
     */
    public void setAttendanceCount(int attendanceCount) {
        this.attendanceCount = attendanceCount;
    }

    public void setBillWording(String billWording) {
        this.billWording = billWording;
    }

    public void setCommenOrderCount(int commenOrderCount) {
        this.commenOrderCount = commenOrderCount;
    }

    public void setCommenOrderRevenue(float commenOrderRevenue) {
        this.commenOrderRevenue = commenOrderRevenue;
    }

    public void setCompleteOrderCount(int completeOrderCount) {
        this.completeOrderCount = completeOrderCount;
    }

    public void setCurrentMonth(String currentMonth) {
        this.currentMonth = currentMonth;
    }

    public void setHideCommenOrder(int hideCommenOrder) {
        this.hideCommenOrder = hideCommenOrder;
    }

    public void setHideFullWork(int hideFullWork) {
        this.hideFullWork = hideFullWork;
    }

    public void setHideInviteFans(int hideInviteFans) {
        this.hideInviteFans = hideInviteFans;
    }

    public void setHideShootTarget(int hideShootTarget) {
        this.hideShootTarget = hideShootTarget;
    }

    public void setInviteFensCount(int inviteFensCount) {
        this.inviteFensCount = inviteFensCount;
    }

    public void setInviteFensRevenue(float inviteFensRevenue) {
        this.inviteFensRevenue = inviteFensRevenue;
    }

    public void setIsAttendanceToday(int isAttendanceToday) {
        this.isAttendanceToday = isAttendanceToday;
    }

    public void setIsHasTargetAward(int isHasTargetAward) {
        this.isHasTargetAward = isHasTargetAward;
    }

    public void setIsHasWorkRevenue(int isHasWorkRevenue) {
        this.isHasWorkRevenue = isHasWorkRevenue;
    }

    public void setRulesUrl(String rulesUrl) {
        this.rulesUrl = rulesUrl;
    }

    public void setShootTargetAward(float shootTargetAward) {
        this.shootTargetAward = shootTargetAward;
    }

    public void setTargetOrderCount(int targetOrderCount) {
        this.targetOrderCount = targetOrderCount;
    }

    public void setTotalRevenue(float totalRevenue) {
        this.totalRevenue = totalRevenue;
    }

    public void setWorkRevenue(float workRevenue) {
        this.workRevenue = workRevenue;
    }
}
