/*
 * Serializable page of plan entries: a count plus a list of DoctorPlanListEntity. The count is
 * stored separately rather than taken from the list size, so the two values can differ.
 */
package com.pribelio.doctor.bean;

import java.io.Serializable;
import java.util.List;

public class DoctorPlanListResult implements Serializable {

    private int planCnt;
    private List<DoctorPlanListEntity> planList;

    public int getPlanCnt() {
        return planCnt;
    }

    public List<DoctorPlanListEntity> getPlanList() {
        return planList;
    }

    public void setPlanCnt(int planCnt) {
        this.planCnt = planCnt;
    }

    public void setPlanList(List<DoctorPlanListEntity> planList) {
        this.planList = planList;
    }
}
