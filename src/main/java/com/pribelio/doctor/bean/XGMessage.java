/*
 * Serializable holder for a push message: title, content, an op code, the int uin, a sheet id and
 * extra data text. The KEY_ constants are string names for these values, but nothing in the class
 * links them to the fields, so code filling the object from key-value data must read each key and
 * call the matching setter.
 */
package com.pribelio.doctor.bean;

import java.io.Serializable;

/**
 * 信鸽推送的消息实体类
 */
public class XGMessage implements Serializable
{
    /**
     * All keys are lowercase; KEY_SNEDER_ID maps to senderid, which has no field of that name
     * here.
     */
    public static final String KEY_TITLE     = "title";
    public static final String KEY_CONTENT   = "content";
    public static final String KEY_OP_CODE   = "opcode";
    public static final String KEY_SNEDER_ID = "senderid";
    public static final String KEY_SHEET_ID  = "sheet_id";
    public static final String KEY_EX_DATA   = "ex_data";

    private String title;
    private String content;
    private int    opCode;
    private int    uin;

    private long sheetId;
    private String exData;

    public String getContent() {
        return content;
    }

    public String getExData() {
        return exData;
    }

    public int getOpCode() {
        return opCode;
    }

    public long getSheetId() {
        return sheetId;
    }

    public String getTitle() {
        return title;
    }

    public int getUin() {
        return uin;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExData(String exData) {
        this.exData = exData;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    public void setSheetId(long sheetId) {
        this.sheetId = sheetId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUin(int uin) {
        this.uin = uin;
    }
}
