// Stand-in for the Easemob IM SDK 2.x (not served here): there is no IM server, so accounts and conversations are kept
// in memory and a sent message is delivered in-process (status SUCCESS, callback onSuccess); deliverMessage hands
// a message from the other side to the event listeners.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

    private static final EMChatManager INSTANCE = new EMChatManager();

    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, EMConversation> conversations = new HashMap<>();
    private final Map<EMEventListener, List<EMNotifierEvent.Event>> listeners = new HashMap<>();
    private String currentUser;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** Fails with -1015 when the user exists already. */
    public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
        if (accounts.containsKey(username)) {
            throw new EaseMobException(-1015, "user already exists");
        }
        accounts.put(username, password);
    }

    /** Succeeds for an account created before with the same password, else fails with -1005. */
    public void login(String username, String password, EMCallBack callback) {
        synchronized (this) {
            String expected = accounts.get(username);
            if (expected == null || !expected.equals(password)) {
                username = null;
            }
            currentUser = username;
        }
        // In the SDK, login goes to the server and calls back later from another thread; here the
        // callback runs on the caller's thread before login returns.
        if (username != null) {
            callback.onSuccess();
        } else {
            callback.onError(-1005, "invalid user name or password");
        }
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /** Conversations live in memory only: nothing to load. */
    public void loadAllConversations() {
    }

    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    public void sendMessage(EMMessage message, EMCallBack callback) {
        if (message.getFrom() == null) {
            message.setFrom(getCurrentUser());
        }
        message.status = EMMessage.Status.INPROGRESS;
        getConversation(message.getTo()).addMessage(message);
        message.status = EMMessage.Status.SUCCESS;
        // The SDK sends over the network and reports progress, failure or success later from
        // another thread; here a message never fails, onProgress is never called and onSuccess
        // runs before sendMessage returns.
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** A message carrying the "em_ignore_notification" flag raises no notification. */
    public boolean isSlientMessage(EMMessage message) {
        return message.isIgnoreNotification();
    }

    /** The listener hears every event. */
    public synchronized void registerEventListener(EMEventListener listener) {
        listeners.put(listener, null);
    }

    /** The listener hears only these events. */
    public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        listeners.put(listener, Arrays.asList(events));
    }

    /** The listener hears no more events. */
    public synchronized void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * A text from the other side, as the server would deliver it (there is none: a test calls
     * this): kept in the conversation with its sender, then a new-message event to the listeners.
     */
    public EMMessage deliverMessage(String from, String text) {
        EMMessage message = new EMMessage(EMMessage.Type.TXT, EMMessage.Direct.RECEIVE);
        message.setFrom(from);
        message.setReceipt(getCurrentUser());
        message.addBody(new TextMessageBody(text));
        message.status = EMMessage.Status.SUCCESS;
        getConversation(from).addMessage(message);
        EMNotifierEvent event = new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message);
        List<EMEventListener> current = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> e : listeners.entrySet()) {
                if (e.getValue() == null || e.getValue().contains(event.getEvent())) {
                    current.add(e.getKey());
                }
            }
        }
        for (EMEventListener listener : current) {
            listener.onEvent(event);
        }
        return message;
    }
}
