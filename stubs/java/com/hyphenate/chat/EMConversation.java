// Stand-in for the Hyphenate (Easemob) IM SDK 3.x (not served here): a conversation kept in memory.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

    public enum EMConversationType {
        Chat, GroupChat, ChatRoom
    }

    private final String id;
    private final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String id, EMConversationType type) {
        this.id = id;
        this.type = type;
    }

    /** Adds the message, or replaces the one with the same id (a resend). */
    synchronized void addMessage(EMMessage message) {
        EMMessage old = findMessage(message.getMsgId());
        if (old != null) {
            messages.set(messages.indexOf(old), message);
        } else {
            messages.add(message);
        }
    }

    synchronized EMMessage findMessage(String msgId) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    /** No server delivers messages, so none is ever unread. */
    public void markAllMessagesAsRead() {
    }

    /**
     * This does nothing, while the SDK clears this message's unread mark.
     */
    public void markMessageAsRead(String msgId) {
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    public synchronized int getAllMsgCount() {
        return messages.size();
    }

    /** All messages are already in memory, so there are no older ones to load. */
    public List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        return new ArrayList<>();
    }
}
