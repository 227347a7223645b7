// Stand-in for the Easemob IM SDK 2.x (not served here): a chat message with one body and attributes.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
    }

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    private static long lastId;

    public Status status = Status.CREATE;
    public Direct direct;
    private final Type type;
    private ChatType chatType = ChatType.Chat;
    private final String msgId;
    private final long msgTime;
    private String from;
    private String to;
    private MessageBody body;
    private final Map<String, Object> attributes = new HashMap<>();
    private boolean delivered;
    private boolean acked;

    EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        this.msgTime = System.currentTimeMillis();
        this.msgId = newMsgId();
    }

    private static synchronized String newMsgId() {
        lastId = Math.max(System.currentTimeMillis() * 1000, lastId + 1);
        return String.valueOf(lastId);
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMChatManager.getInstance().getCurrentUser();
        return message;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getFrom() {
        return from;
    }

    void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    /** Sets the receiver: a user name, or a group id. */
    public void setReceipt(String to) {
        this.to = to;
    }

    public MessageBody getBody() {
        return body;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public void setAcked(boolean acked) {
        this.acked = acked;
    }

    /**
     * The SDK's EMMessage also takes string, int and boolean attribute values; this stub takes
     * only JSONObject ones, so no message here carries a true em_ignore_notification flag and
     * isIgnoreNotification always gives false.
     */
    public void setAttribute(String key, JSONObject value) {
        attributes.put(key, value);
    }

    public JSONObject getJSONObjectAttribute(String key) throws EaseMobException {
        Object value = attributes.get(key);
        if (!(value instanceof JSONObject)) {
            throw new EaseMobException(-1, "attribute " + key + " not found");
        }
        return (JSONObject) value;
    }

    boolean isIgnoreNotification() {
        return Boolean.TRUE.equals(attributes.get("em_ignore_notification"));
    }
}
