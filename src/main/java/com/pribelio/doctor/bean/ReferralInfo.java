/*
 * Read-only; Gson fills status directly and maps dep_name and dep_id. status is kept as a String,
 * not parsed into a number.
 */
package com.pribelio.doctor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 转诊信息（JSON）：转诊状态与转入科室
 */
public class ReferralInfo {
    private String status;
    @SerializedName("dep_name")
    private String depName;
    @SerializedName("dep_id")
    private String depId;

    public String getStatus() {
        return status;
    }

    public String getDepName() {
        return depName;
    }

    public String getDepId() {
        return depId;
    }
}
