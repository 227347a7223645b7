/*
 * Mutable holder whose setters only store and whose getters only return fields, with no checks or
 * conversion, so each field keeps its default (0 or null) until set. The fields have package
 * access, so classes in this package can read or write them without the accessors. setMessages
 * keeps the caller's list itself, so later changes to that list show through getMessages.
 */
package com.pribelio.doctor.protocol.bean;

import java.util.ArrayList;

/**
 * Quick-chat send reply: the message as sent, its sheet uuid and the messages returned with it.
 */
public class ChatRoomBean {
    long msgTime;
    long friendId;
    ArrayList<ChatMsg> messages;
    /**
     * The time comes in two forms, msgTime as a number and createTime as text, and neither is
     * derived from the other here.
     */
    String createTime;
    long msgId;
    String msgContent;
    int msgType;
    /**
     * sheetUuid is the one field here that ChatSessionBean does not have.
     */
    String sheetUuid;

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setMessages(ArrayList<ChatMsg> messages) {
        this.messages = messages;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setSheetUuid(String sheetUuid) {
        this.sheetUuid = sheetUuid;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public ArrayList<ChatMsg> getMessages() {
        return messages;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getFriendId() {
        return friendId;
    }

    public String getSheetUuid() {
        return sheetUuid;
    }
}
