/*
 * Serializable record of one doctor plan entry: plan and client ids, the user's name, a time
 * string, a time-out flag and free-text record info. It can be built in one step with the
 * six-argument constructor, or built empty and filled through the setters.
 */
package com.pribelio.doctor.bean;

import java.io.Serializable;

public class DoctorPlanListEntity implements Serializable {

    private long planId;
    private long clientId;
    private String planUserName;
    private String planTime;
    private int isTimeOut;

    private String recordInfo;

    /**
     * 咨询类型，0:没有，1:免费, 2: 快速, 3:电话
     */
    public static final int CONSULT_TYPE_NONE = 0;
    public static final int CONSULT_TYPE_FREE = 1;
    public static final int CONSULT_TYPE_QUICK = 2;
    public static final int CONSULT_TYPE_TEL = 3;

    /**
     * The argument order differs from the field order: recordInfo comes before isTimeOut.
     * Positional callers must follow this signature, or the string and int swap places.
     */
    public DoctorPlanListEntity(
            long planId,
            long clientId,
            String planUserName,
            String planTime,
            String recordInfo,
            int isTimeOut
    ) {
        this.planId = planId;
        this.clientId = clientId;
        this.planUserName = planUserName;
        this.planTime = planTime;
        this.recordInfo = recordInfo;
        this.isTimeOut = isTimeOut;
    }
    /**
     * Leaves the ids at 0 and the strings null until the setters run. Java deserialization of this
     * class does not call this constructor.
     */
    public DoctorPlanListEntity() {
    }

    public long getClientId() {
        return clientId;
    }

    public int getIsTimeOut() {
        return isTimeOut;
    }

    public long getPlanId() {
        return planId;
    }

    public String getPlanTime() {
        return planTime;
    }

    public String getPlanUserName() {
        return planUserName;
    }

    public String getRecordInfo() {
        return recordInfo;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public void setIsTimeOut(int isTimeOut) {
        this.isTimeOut = isTimeOut;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    public void setPlanTime(String planTime) {
        this.planTime = planTime;
    }

    public void setPlanUserName(String planUserName) {
        this.planUserName = planUserName;
    }

    public void setRecordInfo(String recordInfo) {
        this.recordInfo = recordInfo;
    }
}
