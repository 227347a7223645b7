/*
 * Maps the subsidy_rules table through ORMLite: each row pairs a userId with an int urlVersion,
 * and both are not-null columns.
 */
package com.pribelio.doctor.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = SubsidyRulesDbBean.SUBSIDY_RULES_TABLE)
public class SubsidyRulesDbBean implements Serializable{

    public static final String SUBSIDY_RULES_TABLE = "subsidy_rules";

    public static final String SUBSIDY_RULES_ID = "_id";
    public static final String SUBSIDY_RULES_USERID = "userId";
    public static final String SUBSIDY_RULES_URL_VERSION = "urlVersion";//版本号

    @DatabaseField(generatedId = true)
    private int _id;
    @DatabaseField(canBeNull = false)
    private String userId;
    @DatabaseField(canBeNull = false)
    private int urlVersion; //版本号

    public SubsidyRulesDbBean() {

    }

    /**
     * Sets only urlVersion; userId stays null, so setUserId must run before insert.
     */
    public SubsidyRulesDbBean(int urlVersion) {
        this.urlVersion = urlVersion;
    }

    public int getUrlVersion() {
        return urlVersion;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returns the key ORMLite generates on insert, 0 before that.
     */
    public int get_id() {
        return _id;
    }


    public void setUrlVersion(int urlVersion) {
        this.urlVersion = urlVersion;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
