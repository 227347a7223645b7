/*
 * Holds four values that only the constructor sets. The class has no setters, so they never change
 * after construction.
 */
package com.pribelio.doctor.protocol.bean;

/**
 * 401 通知附带的上线消息
 */
public class OnlineNoticeEntity {
    private int fromId;
    private long msgId;
    private String content;
    private String createTime;

    public OnlineNoticeEntity(int fromId, long msgId, String content, String createTime) {
        this.fromId = fromId;
        this.msgId = msgId;
        this.content = content;
        this.createTime = createTime;
    }
}
