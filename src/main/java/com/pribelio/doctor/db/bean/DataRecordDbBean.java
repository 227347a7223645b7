/*
 * Maps the data_record table for ORMLite; its only column is an integer id generated by the
 * database.
 */
package com.pribelio.doctor.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite row type of the data_record table, which the database helper creates on upgrade and
 * clears at several upgrade steps; no code reads or writes rows.
 */
@DatabaseTable(tableName = "data_record")
public class DataRecordDbBean implements Serializable {

    /**
     * generatedId lets the database assign _id on insert.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * ORMLite needs this no-argument constructor to build objects when it reads rows.
     */
    public DataRecordDbBean() {
    }
}
