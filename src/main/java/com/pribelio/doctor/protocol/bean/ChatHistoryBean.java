package com.pribelio.doctor.protocol.bean;

import java.util.ArrayList;

/**
 * Plan-chat send reply: the message as sent, the server's msg id and create time, and the
 * messages returned with it.
 */
public class ChatHistoryBean {
    /**
     * clientId and msgContent have setters but no getters.
     */
    private long clientId;
    private long lastMsgId;
    private String createTime;
    private ArrayList<ChatMsg> messages;
    private String msgContent;
    private long msgId;
    /**
     * msgType has a setter but no getter.
     */
    private int msgType;

    public long getMsgId() {
        return this.msgId;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setMessages(ArrayList<ChatMsg> messages) {
        this.messages = messages;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public ArrayList<ChatMsg> getMessages() {
        return this.messages;
    }

    public void setLastMsgId(long lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    public long getLastMsgId() {
        return this.lastMsgId;
    }
}
