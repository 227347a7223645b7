package com.pribelio.doctor.protocol.bean;

import java.util.ArrayList;

/**
 * Chat session: messages, times, title, last message and unread count.
 */
public class ChatSessionBean {
    long createTime;
    long expireTime;
    /**
     * An ArrayList is used for messages; setters take and getters return that type.
     */
    ArrayList<ChatMsg> messages;
    String lastMessage;
    long startTime;
    String title;
    int unreadCount;
    /**
     * updateTime differs from ChatRoomBean, which holds a remark in its place.
     */
    long updateTime;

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

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public ArrayList<ChatMsg> getMessages() {
        return messages;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
