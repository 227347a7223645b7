/*
 * Maps one row of the advice_document table through ORMLite, holding a doctor's analysis and
 * advice text for one userId, friendCliendId and sheetId. The string constants repeat the field
 * names, which ORMLite uses as default column names, so query builders can name columns without
 * literals. The getters and setters only read and write fields, with no checks.
 */
package com.pribelio.doctor.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = AdviceDocumentDbBean.ADVICE_DOCUMENT_TABLE)
public class AdviceDocumentDbBean implements Serializable {

    public static final String ADVICE_DOCUMENT_TABLE = "advice_document";
    public static final String ADVICE_DOCUMENT_ID = "_id";
    public static final String ADVICE_DOCUMENT_USERID = "userId";
    public static final String ADVICE_DOCUMENT_FRIENDCLIENDID = "friendCliendId";
    public static final String ADVICE_DOCUMENT_SHEET_ID = "sheetId";
    public static final String ADVICE_DOCUMENT_DOCTOR_ANALYSIS = "doctorAnalysis";
    public static final String ADVICE_DOCUMENT_DOCTOR_ADVICE = "doctorAdvice";

    /**
     * Database-generated key: ORMLite fills it in after the row is created, so a new object holds
     * 0 until then.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField(canBeNull = false)
    private String userId;

    @DatabaseField(canBeNull = false)
    private long friendCliendId;

    @DatabaseField(canBeNull = false)
    private long sheetId;

    /**
     * Both text columns are nullable, so a row can exist with neither analysis nor advice filled
     * in, while the three key columns above are NOT NULL.
     */
    @DatabaseField(canBeNull = true)
    private String doctorAnalysis;

    @DatabaseField(canBeNull = true)
    private String doctorAdvice;

    public String getDoctorAdvice() {
        return doctorAdvice;
    }

    public String getDoctorAnalysis() {
        return doctorAnalysis;
    }

    public long getFriendCliendId() {
        return friendCliendId;
    }

    public int getId() {
        return _id;
    }

    public long getSheetId() {
        return sheetId;
    }

    public String getUserId() {
        return userId;
    }

    public void setDoctorAdvice(String doctorAdvice) {
        this.doctorAdvice = doctorAdvice;
    }

    public void setDoctorAnalysis(String doctorAnalysis) {
        this.doctorAnalysis = doctorAnalysis;
    }

    public void setFriendCliendId(long friendCliendId) {
        this.friendCliendId = friendCliendId;
    }

    public void setId(int _id) {
        this._id = _id;
    }

    public void setSheetId(long sheetId) {
        this.sheetId = sheetId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
