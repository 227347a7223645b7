/*
 * Department list response holding one list of DepartmentBaby and one list of DepartmentMother.
 * Gson fills each list from the JSON key in its SerializedName. The class extends
 * HttpCommonEntity.
 */
package com.pribelio.doctor.bean;

import com.pribelio.doctor.utils.volley.bean.HttpCommonEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DoctorDepartmentBean extends HttpCommonEntity {

    /**
     * The annotation, not the field name, chooses the JSON key, so departmrnt_baby must stay
     * spelled exactly as it is. If that key is missing, Gson leaves the list null, so check for
     * null before iterating.
     */
    @SerializedName("departmrnt_baby")
    private List<DepartmentBaby> departmentBabyList;
    @SerializedName("departmrnt_mother")
    private List<DepartmentMother> departmentMotherList;

    public List<DepartmentBaby> getDepartmentBabyList() {
        return departmentBabyList;
    }

    public List<DepartmentMother> getDepartmentMotherList() {
        return departmentMotherList;
    }

    public void setDepartmentBabyList(List<DepartmentBaby> departmentBabyList) {
        this.departmentBabyList = departmentBabyList;
    }

    public void setDepartmentMotherList(List<DepartmentMother> departmentMotherList) {
        this.departmentMotherList = departmentMotherList;
    }
}
