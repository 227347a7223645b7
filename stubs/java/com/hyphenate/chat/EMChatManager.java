// Stand-in for the Hyphenate (Easemob) IM SDK 3.x (not served here): conversations kept in memory; a sent message is
// delivered in-process (added to its conversation, status SUCCESS, status callback onSuccess); deliverMessage
// hands a message from the other side to the listeners.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

    private final Map<String, EMConversation> conversations = new HashMap<>();
    private final List<EMMessageListener> listeners = new ArrayList<>();

    EMChatManager() {
    }

    /**
     * Everything runs on the calling thread: the status callback's onSuccess fires before
     * sendMessage returns, and onError is never called. The SDK instead sends through its server
     * and reports the result later on one of its own threads.
     */
    public void sendMessage(EMMessage message) {
        if (message.getFrom() == null) {
            message.setFrom(EMClient.getInstance().getCurrentUser());
        }
        message.setStatus(EMMessage.Status.INPROGRESS);
        // Command messages are not stored, as in the real SDK.
        if (message.getType() != EMMessage.Type.CMD) {
            getConversation(message.getTo(), conversationType(message.getChatType()), true).addMessage(message);
        }
        message.setStatus(EMMessage.Status.SUCCESS);
        EMCallBack callback = message.getMessageStatusCallback();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id, type);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation conversation : conversations.values()) {
            EMMessage message = conversation.findMessage(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    /** There is no file server: the attachment is there when its local file exists. */
    public void downloadAttachment(EMMessage message) {
        EMFileMessageBody body = (EMFileMessageBody) message.getBody();
        boolean exists = body.getLocalUrl() != null && new File(body.getLocalUrl()).exists();
        body.setDownloadStatus(exists ? EMFileMessageBody.EMDownloadStatus.SUCCESSED : EMFileMessageBody.EMDownloadStatus.FAILED);
        EMCallBack callback = message.getMessageStatusCallback();
        if (callback != null) {
            if (exists) {
                callback.onSuccess();
            } else {
                callback.onError(400, "file not found: " + body.getLocalUrl());
            }
        }
    }

    /** There is no file server: the thumbnail is there when its local file exists. */
    public void downloadThumbnail(EMMessage message) {
        EMVideoMessageBody body = (EMVideoMessageBody) message.getBody();
        boolean exists = body.getLocalThumb() != null && new File(body.getLocalThumb()).exists();
        body.setThumbnailDownloadStatus(exists ? EMFileMessageBody.EMDownloadStatus.SUCCESSED : EMFileMessageBody.EMDownloadStatus.FAILED);
    }

    /**
     * Nothing is sent and the to argument is ignored. Only the local copy found by id is marked
     * acked, and no HyphenateException is ever thrown, whereas the SDK sends a read receipt to the
     * other side.
     */
    public void ackMessageRead(String to, String msgId) throws HyphenateException {
        EMMessage message = getMessage(msgId);
        if (message != null) {
            message.setAcked(true);
        }
    }

    public void setVoiceMessageListened(EMMessage message) {
        message.setListened(true);
    }

    public synchronized void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * A message from the other side, as the server would deliver it (there is none: a test calls
     * this): kept in its conversation unless a command, then handed to each message listener.
     */
    public void deliverMessage(EMMessage message) {
        message.setStatus(EMMessage.Status.SUCCESS);
        if (message.getType() != EMMessage.Type.CMD) {
            String id = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
            getConversation(id, conversationType(message.getChatType()), true).addMessage(message);
        }
        List<EMMessageListener> current;
        synchronized (this) {
            current = new ArrayList<>(listeners);
        }
        // Listeners run on the thread that called deliverMessage, not on an SDK worker thread as
        // incoming messages are in the SDK.
        for (EMMessageListener listener : current) {
            if (message.getType() == EMMessage.Type.CMD) {
                listener.onCmdMessageReceived(Collections.singletonList(message));
            } else {
                listener.onMessageReceived(Collections.singletonList(message));
            }
        }
    }

    /** Conversations live in memory only: nothing to load. */
    public void loadAllConversations() {
    }

    private static EMConversation.EMConversationType conversationType(EMMessage.ChatType chatType) {
        if (chatType == EMMessage.ChatType.GroupChat) {
            return EMConversation.EMConversationType.GroupChat;
        }
        if (chatType == EMMessage.ChatType.ChatRoom) {
            return EMConversation.EMConversationType.ChatRoom;
        }
        return EMConversation.EMConversationType.Chat;
    }
}
