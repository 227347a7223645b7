/*
 * Holds a DepartmentCommon list and a total; total has a setter but no getter, and nothing ties it
 * to the list's size.
 */
package com.pribelio.doctor.protocol.bean;

import com.pribelio.doctor.bean.DepartmentCommon;

import java.util.List;

/*
 * 科室列表结果
 */
public class DepartmentListBean {
    private List<DepartmentCommon> departments;
    private int total;

    public List<DepartmentCommon> getDepartments() {
        return this.departments;
    }

    public void setDepartments(List<DepartmentCommon> departments) {
        this.departments = departments;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
