/*
 * Plain mutable holder: each setter stores its argument and each getter returns the field, with no
 * checks, so unset numbers read 0 and unset text or lists read null. Its fields match
 * ChatRoomBean's, except that the sheet is named by the numeric sheetId rather than a text uuid.
 */
package com.pribelio.doctor.protocol.bean;

import java.util.ArrayList;

/**
 * Free-chat send reply: the message as sent, its sheet and friend ids and the messages returned
 * with it.
 */
public class ChatSessionBean {
    long msgTime;
    long sheetId;
    /**
     * setMessages stores the caller's list reference, so edits made to that list afterward are
     * seen through getMessages.
     */
    ArrayList<ChatMsg> messages;
    String createTime;
    long msgId;
    String msgContent;
    int msgType;
    long friendId;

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

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setSheetId(long sheetId) {
        this.sheetId = sheetId;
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

    public long getSheetId() {
        return sheetId;
    }
}
