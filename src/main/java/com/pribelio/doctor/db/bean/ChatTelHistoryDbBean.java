/*
 * Describes one row of the chat_tel_history table for ORMLite. It follows the same pattern of
 * column-name constants and a generated _id as the quick-chat table, but adds a callId column and
 * has no friendId, sheet, record-state or local file fields. Every field is annotated, so the
 * whole object round-trips through the table. The full constructor sets everything except _id,
 * voiceDuration and is_visiable, which stay 0 until their setters are called.
 */
package com.pribelio.doctor.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "chat_tel_history")
public class ChatTelHistoryDbBean implements Serializable {
    /**
     * 主键id
     */
    @DatabaseField(generatedId = true)
    private int _id; // 数据库自增的_id
    /**
     * Constant values match the field names, which ORMLite uses as column names when no columnName
     * is set, so a renamed field needs its constant changed as well.
     */
    public static final String CHAT_HISTORY_TABLE = "chat_tel_history";

    public static final String CHAT_HISTORY_ID = "_id";

    public static final String CHAT_HISTORY_USERID = "userId";

    public static final String CHAT_HISTORY_MSGID = "msgId";

    public static final String CHAT_HISTORY_CALLID = "callId";

    public static final String CHAT_HISTORY_MSGSTR = "msgStr";

    /**
     * Named FRIENDCLIENDID but maps to the clientId column; this table has no separate friendId
     * column.
     */
    public static final String CHAT_HISTORY_FRIENDCLIENDID = "clientId";

    public static final String CHAT_HISTORY_MSGTIME = "msgTime";

    public static final String CHAT_HISTORY_MSGTYPE = "msgType";

    public static final String CHAT_HISTORY_FROMSELF = "fromSelf";

    public static final String CHAT_HISTORY_ISREAD = "isRead";

    public static final String CHAT_HISTORY_ISSENDOK = "isSendOk";

    public static final String CHAT_HISTORY_VOICEDURATION = "voiceDuration";

    public static final String CHAT_HISTORY_CONTENT_TYPE = "contentType";

    public static final String CHAT_HISTORY_LOCAL_CREATE_TIME = "msgLocalCreateTime";

    public static final String CHAT_HISTORY_IS_VISIABLE = "is_visiable";
    @DatabaseField(canBeNull = false)
    private String userId; // 发送消息的用户id
    @DatabaseField(canBeNull = false)
    private long msgId; // 消息Id
    @DatabaseField(canBeNull = false)
    private long clientId; // 对方的好友的clientId
    @DatabaseField(canBeNull = false)
    private long callId; // 对对话的唯一ID
    @DatabaseField(canBeNull = true)
    private String msgStr; // 消息内容
    @DatabaseField(canBeNull = false)
    private String msgTime; // 消息时间
    @DatabaseField(canBeNull = false)
    private int msgType; // 消息类型
    @DatabaseField(canBeNull = false)
    private int fromSelf; // 是否自己发出的消息
    @DatabaseField(canBeNull = false)
    private int isRead; // 是否已经阅读
    @DatabaseField(canBeNull = false)
    private int isSendOk; // 是否发送成功
    /**
     * The column default of "0" applies in the schema; on the object side voiceDuration is a
     * primitive long, so it is always written as a number and reads back as 0 when unset.
     */
    @DatabaseField(canBeNull = true, defaultValue = "0")
    private long voiceDuration; //语音时长
    /**
     * Not set by the full constructor, so it is stored as 0 unless setIs_visiable is called first.
     */
    @DatabaseField(canBeNull = true)
    private int is_visiable; // 1 正常 2 撤回 3 取消
    /**
     * Declared non-null here, unlike in the quick-chat table; as a primitive it is written as 0
     * when never set.
     */
    @DatabaseField(canBeNull = false)
    private int contentType; /** 1 图片  2 体温 3 宝宝血压 4 妈妈血压 5 宝宝血氧 6 妈妈血氧 7体重 8体重8 */
    @DatabaseField(canBeNull = true)
    private String msgLocalCreateTime;

    /**
     * ORMLite uses this no-arg constructor to build each object it reads from the table.
     */
    public ChatTelHistoryDbBean() {
    }

    /**
     * The parameter order differs from ChatQuickHistoryDbBean's constructor, with userId first.
     * The five int parameters (msgType, contentType, fromSelf, isSendOk, isRead) can be passed in
     * swapped order without a compile error.
     */
    public ChatTelHistoryDbBean(String userId, long msgId, long clientId, long callId,
                                int msgType, int contentType, String msgStr, String msgTime,
                                int fromSelf, int isSendOk, int isRead, String msgLocalCreateTime) {
        this.userId = userId;
        this.msgId = msgId;
        this.clientId = clientId;
        this.callId = callId;
        this.msgType = msgType;
        this.contentType = contentType;
        this.msgStr = msgStr;
        this.msgTime = msgTime;
        this.fromSelf = fromSelf;
        this.isSendOk = isSendOk;
        this.isRead = isRead;
        this.msgLocalCreateTime = msgLocalCreateTime;
    }

    public long getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(long voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getMsgStr() {
        return msgStr;
    }

    public void setMsgStr(String msgStr) {
        this.msgStr = msgStr;
    }

    public long getClientId() {
        return clientId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public long getCallId() {
        return callId;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getFromSelf() {
        return fromSelf;
    }

    public void setFromSelf(int fromSelf) {
        this.fromSelf = fromSelf;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getIsSendOk() {
        return isSendOk;
    }

    public void setIsSendOk(int isSendOk) {
        this.isSendOk = isSendOk;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getIs_visiable() {
        return is_visiable;
    }

    public void setIs_visiable(int is_visiable) {
        this.is_visiable = is_visiable;
    }

    public String getMsgLocalCreateTime() {
        return msgLocalCreateTime;
    }

    public void setMsgLocalCreateTime(String msgLocalCreateTime) {
        this.msgLocalCreateTime = msgLocalCreateTime;
    }
}
