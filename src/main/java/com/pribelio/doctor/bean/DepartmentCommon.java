/*
 * Mutable department entry that is filled through its setters, with no JSON field-name mapping.
 */
package com.pribelio.doctor.bean;

import java.io.Serializable;

/**
 * 科室（选择科室列表项，标题行和占位项也用它表示）
 */
public class DepartmentCommon implements Serializable {
    private String departmentId;
    private String departmentName;
    /**
     * Marks header rows and defaults to false, so an entry is an ordinary item unless
     * setTitle(true) is called.
     */
    private boolean isTitle;

    public String getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setTitle(boolean isTitle) {
        this.isTitle = isTitle;
    }
}
