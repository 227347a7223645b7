/*
 * Gson fills the two read-only fields from the department_id and department_name keys, and
 * Serializable lets instances travel in an Intent or Bundle.
 */
package com.pribelio.doctor.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 宝宝科室
 */
public class DepartmentBaby implements Serializable {
    @SerializedName("department_id")
    private String departmentId;
    @SerializedName("department_name")
    private String departmentName;

    public String getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }
}
