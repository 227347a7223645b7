/*
 * Maps one message row of the chat_plan_history table through ORMLite. Every mapped column except
 * msgLocalCreateTime is NOT NULL, so msgId, clientId, userId, msgDirect, msgContent, isRead,
 * msgTime and isSendOk must be set before insert. fileName and unreadNum are unmapped and exist
 * only on the in-memory object. There is only the implicit no-argument constructor, which ORMLite
 * uses when reading rows.
 */
package com.pribelio.doctor.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = ChatPlanHistoryDbBean.CHAT_HISTORY_TABLE)
public class ChatPlanHistoryDbBean implements Serializable {

    /**
     * Each constant equals its field name, the default ORMLite column name; the unmapped fileName
     * and unreadNum have none.
     */
    public static final String CHAT_HISTORY_TABLE = "chat_plan_history";
    public static final String CHAT_HISTORY_ID = "_id";
    public static final String CHAT_HISTORY_MSGID = "msgId";
    public static final String CHAT_HISTORY_CLIENTID = "clientId";
    public static final String CHAT_HISTORY_USERID = "userId";
    public static final String CHAT_HISTORY_MSG_DIRECT = "msgDirect";
    public static final String CHAT_HISTORY_MSG_CONTENT = "msgContent";
    public static final String CHAT_HISTORY_ISREAD = "isRead";
    public static final String CHAT_HISTORY_MSGTIME = "msgTime";
    public static final String CHAT_HISTORY_ISSENDOK = "isSendOk";
    public static final String CHAT_HISTORY_LOCAL_CREATE_TIME = "msgLocalCreateTime";

    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * NOT NULL here, while chat_history declares its msgId nullable; as a primitive it holds 0 on
     * a new object until set.
     */
    @DatabaseField(canBeNull = false)
    private long msgId;

    @DatabaseField(canBeNull = false)
    private long clientId;

    @DatabaseField(canBeNull = false)
    private String userId;

    /**
     * NOT NULL int; this class defines no values for it, so callers supply the codes.
     */
    @DatabaseField(canBeNull = false)
    private int msgDirect;

    @DatabaseField(canBeNull = false)
    private String msgContent;

    @DatabaseField(canBeNull = false)
    private int isRead;

    @DatabaseField(canBeNull = false)
    private String msgTime;

    @DatabaseField(canBeNull = false)
    private int isSendOk;


    @DatabaseField(canBeNull = true)
    private String msgLocalCreateTime;//消息本地创建日期
    private String fileName;
    private int unreadNum;



    public long getClientId() {
        return clientId;
    }

    public String getFileName() {
        return fileName;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getIsSendOk() {
        return isSendOk;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public int getMsgDirect() {
        return msgDirect;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getMsgLocalCreateTime() {
        return msgLocalCreateTime;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public String getUserId() {
        return userId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setIsSendOk(int isSendOk) {
        this.isSendOk = isSendOk;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setMsgDirect(int msgDirect) {
        this.msgDirect = msgDirect;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setMsgLocalCreateTime(String msgLocalCreateTime) {
        this.msgLocalCreateTime = msgLocalCreateTime;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
