package com.pribelio.doctor.protocol.bean;

import java.util.ArrayList;

/**
 * Chat room: like ChatSessionBean but with a remark and no update time.
 */
public class ChatRoomBean {
    long createTime;
    long expireTime;
    ArrayList<ChatMsg> messages;
    String lastMessage;
    long startTime;
    String title;
    int unreadCount;
    /**
     * remark is the one field here that ChatSessionBean does not have.
     */
    String remark;

    public String getTitle() {
        return title;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessages(ArrayList<ChatMsg> messages) {
        this.messages = messages;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public ArrayList<ChatMsg> getMessages() {
        return messages;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getRemark() {
        return remark;
    }
}
