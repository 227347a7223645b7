/*
 * Holds one time period as start and end strings plus an int operation code and a server type.
 * Equality and hashing look only at the start time, so two periods with the same start count as
 * the same entry in sets and maps even when end, operation or server type differ.
 */
package com.pribelio.doctor.bean;

import java.io.Serializable;

/**
 * Description:上下级时间段的实体类V2接口
 */
public class TimeEntity implements Serializable {
    private String startTime;
    private String endTime;
    private int operation;
    private int serverType;

    /**
     * String keys in snake_case matching the four field names; the class itself never reads them.
     */
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String OPERATION = "operation";
    public static final String SERVER_TYPE = "server_type";

    public String getEndTime() {
        return endTime;
    }

    public int getOperation() {
        return operation;
    }

    public int getServerType() {
        return serverType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @Override
    public boolean equals(Object o) {
        // Exact class match, not instanceof, so subclass instances never compare equal; the
        // receiver's start time must be non-null here.
        if (o != null && this.getClass() == o.getClass()) {
            TimeEntity entity = (TimeEntity) o;
            return getStartTime().equals(entity.getStartTime());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return startTime == null ? 0 : startTime.hashCode();
    }
}
