/*
 * Describes one row of the chat_quick_history table for ORMLite. The annotated fields become
 * columns, _id is assigned by the database on insert, and the public constants name those columns
 * so queries can refer to them by constant. A row is built either by the full constructor, which
 * fills every stored field except _id and recordState, or by the no-arg constructor plus setters,
 * which is the path ORMLite takes when it reads rows back. unreadNum and fileName carry no
 * annotation, so they live only on the object and are lost on any round trip through the table.
 */
package com.pribelio.doctor.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "chat_quick_history")
public class ChatQuickHistoryDbBean implements Serializable {
    /**
     * 主键id
     */
    @DatabaseField(generatedId = true)
    private int _id; // 数据库自增的_id

    /**
     * Each constant repeats the name of a field below, because ORMLite names a column after its
     * field when no columnName is given, so renaming a field means changing its constant too.
     */
    public static final String CHAT_HISTORY_TABLE = "chat_quick_history";

    public static final String CHAT_HISTORY_ID = "_id";

    public static final String CHAT_HISTORY_USERID = "userId";

    public static final String CHAT_HISTORY_MSGID = "msgId";

    public static final String CHAT_HISTORY_FRIENDID = "friendId";

    /**
     * Despite the FRIENDCLIENDID name this is the clientId column, the same one reached by
     * getClientId, getFriendCliendId and both clientId setters.
     */
    public static final String CHAT_HISTORY_FRIENDCLIENDID = "clientId";

    public static final String CHAT_HISTORY_MSGSTR = "msgStr";

    public static final String CHAT_HISTORY_MSGTIME = "msgTime";

    public static final String CHAT_HISTORY_MSGTYPE = "msgType";

    public static final String CHAT_HISTORY_FROMSELF = "fromSelf";

    public static final String CHAT_HISTORY_ISREAD = "isRead";

    public static final String CHAT_HISTORY_ISSENDOK = "isSendOk";

    public static final String CHAT_HISTORY_VOICEDURATION = "voiceDuration";

    public static final String CHAT_HISTORY_SHEETUUID = "sheetUuId";

    public static final String CHAT_HISTORY_CONTENT_TYPE = "contentType";

    public static final String CHAT_HISTORY_LOCAL_CREATE_TIME = "msgLocalCreateTime";

    public static final String CHAT_HISTORY_RECORD_STATE = "recordState";

    /**
     * Keeps the underscore spelling of the is_visiable field, unlike the camelCase names of the
     * other columns.
     */
    public static final String CHAT_HISTORY_IS_VISIABLE = "is_visiable";

    @DatabaseField(canBeNull = false)
    private String userId; // 发送消息的用户id
    /**
     * msgId is a primitive long, so it can never be null and an unset value is stored as 0.
     */
    @DatabaseField(canBeNull = true)
    private long msgId; // 消息Id
    @DatabaseField(canBeNull = false)
    private String friendId; // 聊天消息的好友id
    @DatabaseField(canBeNull = false)
    private long clientId; // 消息归属所属的用户Id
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
     * voiceDuration, recordState, contentType and is_visiable are primitives as well, so a row
     * that never sets them holds 0 in those columns.
     */
    @DatabaseField(canBeNull = true)
    private long voiceDuration; //语音时长
    @DatabaseField(canBeNull = true)
    private String sheetUuId;
    @DatabaseField(canBeNull = true)
    private int recordState; // 录音的状态,1没开始，2开始录音，3播放录音
    @DatabaseField(canBeNull = true)
    private int contentType; /** 1 图片  2 体温 3 宝宝血压 4 妈妈血压 5 宝宝血氧 6 妈妈血氧 7体重 8体重8 */
    @DatabaseField(canBeNull = true)
    private String msgLocalCreateTime;
    @DatabaseField(canBeNull = true)
    private int is_visiable; // 1 正常 2 撤回 3 取消
    /**
     * Not annotated, so ORMLite neither writes nor reads it; it is 0 on every object loaded from
     * the table until a caller sets it, though it does travel with Java serialization because it
     * is not transient.
     */
    private int unreadNum;
    /**
     * Also unannotated and not stored, so it comes back null on objects read from the table and
     * must be set again after each load.
     */
    private String fileName;//语音本地下载地址

    /**
     * ORMLite creates each object it reads from the table through this no-arg constructor and then
     * fills the fields, so it has to stay.
     */
    public ChatQuickHistoryDbBean() {
    }

    /**
     * Sets every stored column except _id and recordState, which stay 0, and leaves unreadNum at 0
     * and fileName null. Several neighbouring parameters share a type (msgId and clientId are both
     * long, fromSelf and msgType both int), so arguments passed in swapped order still compile.
     */
    public ChatQuickHistoryDbBean(long msgId, long clientId, String friendId, String userId,
                                  int fromSelf, int msgType, String msgStr, int isRead,
                                  String msgTime, long voiceDuration, int isSendOk,
                                  String sheetUuId, int contentType, String msgLocalCreateTime, int is_visiable) {

        this.msgId = msgId;
        this.clientId = clientId;
        this.friendId = friendId;
        this.userId = userId;
        this.fromSelf = fromSelf;
        this.msgType = msgType;
        this.msgStr = msgStr;
        this.isRead = isRead;
        this.msgTime = msgTime;
        this.voiceDuration = voiceDuration;
        this.isSendOk = isSendOk;
        this.sheetUuId = sheetUuId;
        this.contentType = contentType;
        this.msgLocalCreateTime = msgLocalCreateTime;
        this.is_visiable = is_visiable;
    }

    public long getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(long voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    /**
     * These static getters return the column-name constants unchanged; only some columns have one,
     * and the others are reached through their constants directly.
     */
    public static String getChatHistoryTable() {
        return CHAT_HISTORY_TABLE;
    }

    public static String getChatHistoryVoiceduration() {
        return CHAT_HISTORY_VOICEDURATION;
    }

    public static String getChatHistoryIssendok() {
        return CHAT_HISTORY_ISSENDOK;
    }

    public static String getChatHistoryIsread() {
        return CHAT_HISTORY_ISREAD;
    }

    public static String getChatHistoryFromself() {
        return CHAT_HISTORY_FROMSELF;
    }

    public static String getChatHistoryMsgtype() {
        return CHAT_HISTORY_MSGTYPE;
    }

    public static String getChatHistoryMsgtime() {
        return CHAT_HISTORY_MSGTIME;
    }

    public static String getChatHistoryMsgstr() {
        return CHAT_HISTORY_MSGSTR;
    }

    public static String getChatHistoryFriendid() {
        return CHAT_HISTORY_FRIENDID;
    }

    public static String getChatHistoryMsgid() {
        return CHAT_HISTORY_MSGID;
    }

    public static String getChatHistoryUserid() {
        return CHAT_HISTORY_USERID;
    }

    public String getSheetUuId() {
        return sheetUuId;
    }

    public void setSheetUuId(String sheetUuId) {
        this.sheetUuId = sheetUuId;
    }

    /**
     * Exposes the generated _id; setting it by hand makes a later ORMLite update or delete act on
     * whichever row holds that key.
     */
    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getClientId() {
        return clientId;
    }

    /**
     * Writes the same clientId field as setClientId, so the two setters are interchangeable.
     */
    public void setFriendCliendId(long clientId) {
        this.clientId = clientId;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Reads clientId, exactly like getClientId.
     */
    public long getFriendCliendId() {
        return clientId;
    }

    public String getMsgStr() {
        return msgStr;
    }

    public void setMsgStr(String msgStr) {
        this.msgStr = msgStr;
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

    public int getRecordState() {
        return recordState;
    }

    public void setRecordState(int recordState) {
        this.recordState = recordState;
    }

    /**
     * Returns 0 for any object freshly loaded from the table, since unreadNum is never stored.
     */
    public int getUnreadNum() {
        return unreadNum;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }
}
