/*
 * Holds one suggestion entry made of a numeric content id, a wording string and a content text
 * string. All three are set together by the only constructor and can be replaced through setters;
 * there is no no-arg constructor and no validation, so null strings are stored as given.
 */
package com.pribelio.doctor.protocol.bean;

import java.io.Serializable;

/**
 * Desc: 无效问诊建议
 */
public class InvalidConsultationEntity implements Serializable {
    private int contentId;
    private String wording;
    private String contentText;

    public InvalidConsultationEntity(int contentId, String wording, String contentText) {
        this.contentId = contentId;
        this.wording = wording;
        this.contentText = contentText;
    }

    public int getContentId() {
        return contentId;
    }

    public String getContentText() {
        return contentText;
    }

    public String getWording() {
        return wording;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public void setWording(String wording) {
        this.wording = wording;
    }
}
