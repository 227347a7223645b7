/*
 * Carries a record state int and a sheet id together, both supplied through the only constructor
 * and changeable later through setters. There is no no-arg constructor, so any tool that
 * instantiates this class must use that one.
 */
package com.pribelio.doctor.protocol.bean;

import java.io.Serializable;

/**
 * Desc: 是否需要记录本次问诊记录到服务器
 */
public class FreeRecordStateEntity implements Serializable {
    private int recordState; //是否能记录
    private long sheetId;       //问诊单id

    public FreeRecordStateEntity(int recordState, long sheetId) {
        this.recordState = recordState;
        this.sheetId = sheetId;
    }

    public int getRecordState() {
        return recordState;
    }

    public long getSheetId() {
        return sheetId;
    }

    public void setRecordState(int recordState) {
        this.recordState = recordState;
    }

    public void setSheetId(long sheetId) {
        this.sheetId = sheetId;
    }

}
