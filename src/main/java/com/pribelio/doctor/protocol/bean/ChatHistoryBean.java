package com.pribelio.doctor.protocol.bean;

import java.util.ArrayList;

/**
 * Chat history query: messages within a window, with keyword, remark and expiry.
 */
public class ChatHistoryBean {
    /**
     * endTime and remark have setters but no getters.
     */
    private long endTime;
    private long expireTime;
    private String keyword;
    private ArrayList<ChatMsg> messages;
    private String remark;
    private long startTime;
    /**
     * unreadCount has a setter but no getter.
     */
    private int unreadCount;

    public long getStartTime() {
        return this.startTime;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setMessages(ArrayList<ChatMsg> messages) {
        this.messages = messages;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ArrayList<ChatMsg> getMessages() {
        return this.messages;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getExpireTime() {
        return this.expireTime;
    }
}
