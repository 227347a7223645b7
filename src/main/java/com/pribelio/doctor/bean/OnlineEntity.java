/*
 * Plain mutable pair of a display label and its time value; nothing here keeps the two consistent.
 */
package com.pribelio.doctor.bean;

/**
 * 在线时长选项：显示文字与时长（秒）
 */
public class OnlineEntity {
    private String text;
    private long time;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
