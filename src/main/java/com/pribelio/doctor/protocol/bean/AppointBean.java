/*
 * Holds appointment timing data: a current time, a buffer time and a unit duration as longs, plus
 * two lists of TimeEntity slots, one for slots already reserved and one for slots the doctor has
 * set. The lists are stored and returned by reference with no copying, so a caller's later changes
 * to them show through.
 */
package com.pribelio.doctor.protocol.bean;

import com.pribelio.doctor.bean.TimeEntity;

import java.io.Serializable;
import java.util.List;

public class AppointBean implements Serializable {
    /**
     * Each key string is the snake_case form of a field name; for example, UNIT_DURATION is
     * "unit_duration" for unitDuration. Nothing in this class reads these keys.
     */
    public static final String CURRENT_TIME = "current_time";
    public static final String BUFFER_TIME = "buffer_time";
    public static final String UNIT_DURATION = "unit_duration";
    public static final String HAS_SET_LIST = "has_set_list";
    public static final String RESERVED_LIST = "reserved_list";

    private long unitDuration;
    private long currentTime;
    private long bufferTime;
    private List<TimeEntity> reservedList;//医生已预约
    private List<TimeEntity> hasSetList;//医生已经设置

    public long getBufferTime() {
        return bufferTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public List<TimeEntity> getHasSetList() {
        return hasSetList;
    }

    public List<TimeEntity> getReservedList() {
        return reservedList;
    }

    public long getUnitDuration() {
        return unitDuration;
    }

    public void setBufferTime(long bufferTime) {
        this.bufferTime = bufferTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setHasSetList(List<TimeEntity> hasSetList) {
        this.hasSetList = hasSetList;
    }

    public void setReservedList(List<TimeEntity> reservedList) {
        this.reservedList = reservedList;
    }

    public void setUnitDuration(long unitDuration) {
        this.unitDuration = unitDuration;
    }
}
