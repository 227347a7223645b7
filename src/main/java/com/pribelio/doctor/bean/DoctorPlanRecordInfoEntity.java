/*
 * Serializable detail attached to a plan record: a source type number plus a sheet id and a
 * description. Gson maps each field from the snake_case JSON key in its SerializedName.
 */
package com.pribelio.doctor.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DoctorPlanRecordInfoEntity implements Serializable {

    /**
     * An int code that this class gives no names for; it reads 0 until set.
     */
    @SerializedName("from_type")
    private int fromType;
    @SerializedName("sheet_id")
    private String sheetId;
    @SerializedName("sheet_desc")
    private String sheetDesc;


    public int getFromType() {
        return fromType;
    }

    public String getSheetDesc() {
        return sheetDesc;
    }

    public String getSheetId() {
        return sheetId;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setSheetDesc(String sheetDesc) {
        this.sheetDesc = sheetDesc;
    }

    public void setSheetId(String sheetId) {
        this.sheetId = sheetId;
    }
}
