/*
 * Maps one chat message row of the chat_history table through ORMLite, plus several fields that
 * live only in memory. Fields with @DatabaseField are written and read by the DAO. isPlaying,
 * unreadNum and the five record* strings have no @DatabaseField, so they exist only on the object
 * that set them. Objects come either from the no-argument constructor, which ORMLite uses when
 * reading rows, or from the long positional constructor that fills most columns at once. The
 * clientId column is reached through two accessor pairs, getClientId/setClientId and
 * getFriendCliendId/setFriendCliendId.
 */
package com.pribelio.doctor.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = ChatHistoryDbBean.CHAT_HISTORY_TABLE)
public class ChatHistoryDbBean implements Serializable {

    /**
     * Column names for query builders; each value equals the field name, which ORMLite uses as the
     * default column name. CHAT_HISTORY_FRIENDCLIENDID therefore holds "clientId", the single
     * column behind both clientId accessor pairs.
     */
    public static final String CHAT_HISTORY_TABLE = "chat_history";
    public static final String CHAT_HISTORY_ID = "_id";
    public static final String CHAT_HISTORY_MSGID = "msgId";
    public static final String CHAT_HISTORY_FRIENDCLIENDID = "clientId";
    public static final String CHAT_HISTORY_USERID = "userId";
    public static final String CHAT_HISTORY_FRIENDID = "friendId";
    public static final String CHAT_HISTORY_FROMSELF = "fromSelf";
    public static final String CHAT_HISTORY_MSGTYPE = "msgType";
    public static final String CHAT_HISTORY_MSGSTR = "msgStr";
    public static final String CHAT_HISTORY_ISREAD = "isRead";
    public static final String CHAT_HISTORY_MSGTIME = "msgTime";
    public static final String CHAT_HISTORY_VOICEDURATION = "voiceDuration";
    public static final String CHAT_HISTORY_ISSENDOK = "isSendOk";
    public static final String CHAT_HISTORY_SHEETID = "sheetId";
    public static final String CHAT_HISTORY_RECORD_TYPE = "recordType";

    public static final String CHAT_HISTORY_DOCTOR_ANALYSIS = "doctorAnalysis";
    public static final String CHAT_HISTORY_DOCTOR_ADVICE = "doctorAdvice";

    public static final String CHAT_HISTORY_CONTENT_TYPE = "contentType";
    public static final String CHAT_HISTORY_LOCAL_CREATE_TIME = "msgLocalCreateTime";

    public static final String CHAT_HISTORY_IS_VISIABLE = "is_visiable";

    public static final String CHAT_HISTORY_IS_WITHDRAW = "is_withdraw";

    /**
     * Mapped int flag that neither constructor sets, so it reads 0 until setIs_withdraw is called
     * or a stored row supplies a value.
     */
    @DatabaseField(canBeNull = true)
    private int is_withdraw;

    @DatabaseField(canBeNull = true)
    private int is_visiable;

    /**
     * The two doctor text columns are nullable and set only through their setters; the long
     * constructor leaves them null.
     */
    @DatabaseField(canBeNull = true)
    private String doctorAnalysis;

    @DatabaseField(canBeNull = true)
    private String doctorAdvice;

    /**
     * Database-generated key; 0 on a new object until ORMLite writes the assigned value back after
     * create.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * Declared nullable, but as a primitive long it holds 0 on a new object until a value is set.
     */
    @DatabaseField(canBeNull = true)
    private long msgId;

    /**
     * NOT NULL column, also written by setFriendCliendId and by the constructor's friendCliendId
     * argument.
     */
    @DatabaseField(canBeNull = false)
    private long clientId;

    @DatabaseField(canBeNull = false)
    private String userId;

    @DatabaseField(canBeNull = false)
    private String friendId;

    /**
     * fromSelf, msgType, isRead, isSendOk and recordType are int codes whose values are not
     * defined in this class; all are NOT NULL, which a primitive int always satisfies.
     */
    @DatabaseField(canBeNull = false)
    private int fromSelf;

    @DatabaseField(canBeNull = false)
    private int msgType;

    @DatabaseField(canBeNull = true)
    private String msgStr;

    @DatabaseField(canBeNull = false)
    private int isRead;

    /**
     * With the no-argument constructor, userId, friendId and msgTime start null; as NOT NULL
     * columns they must be set before the row is inserted.
     */
    @DatabaseField(canBeNull = false)
    private String msgTime;

    @DatabaseField(canBeNull = true)
    private long voiceDuration;

    @DatabaseField(canBeNull = false)
    private int isSendOk;

    private boolean isPlaying;

    private int unreadNum;

    @DatabaseField(canBeNull = true)
    private long sheetId;

    @DatabaseField(canBeNull = false)
    private int recordType;

    /**
     * The record* strings are also unmapped; only the long constructor and their setters fill
     * them, and rows read back have them null.
     */
    private String recordContent;

    private String recordSympList;

    private String recordPicList;

    private String recordStartTime;

    private String recordDuration;

    /**
     * Nullable in the table but a primitive int, so a new object holds 0 here.
     */
    @DatabaseField(canBeNull = true)
    private int contentType;
    @DatabaseField(canBeNull = true)
    private String msgLocalCreateTime;//消息本地创建日期

    /**
     * ORMLite needs this constructor to build objects when reading rows; every field keeps its
     * Java default until ORMLite or a setter fills it.
     */
    public ChatHistoryDbBean() {
    }

    /**
     * Sets every mapped column except _id, is_withdraw, doctorAnalysis and doctorAdvice, and also
     * sets the unmapped record* strings. friendCliendId is stored into clientId. friendId comes
     * before userId in the parameter order, though the assignments run the other way; with many
     * adjacent ints and Strings, swapped arguments of the same type still compile.
     */
    public ChatHistoryDbBean(long msgId, long friendCliendId, String friendId, String userId, int fromSelf, int msgType, String msgStr, int isRead, String msgTime, long voiceDuration, int isSendOk, long sheetId, int recordType, String recordContent, String recordSympList, String recordPicList, String recordStartTime, String recordDuration, int contentType, String msgLocalCreateTime, int is_visiable) {
        this.msgId = msgId;
        this.clientId = friendCliendId;
        this.userId = userId;
        this.friendId = friendId;
        this.fromSelf = fromSelf;
        this.msgType = msgType;
        this.msgStr = msgStr;
        this.isRead = isRead;
        this.msgTime = msgTime;
        this.voiceDuration = voiceDuration;
        this.isSendOk = isSendOk;
        this.sheetId = sheetId;
        this.recordType = recordType;
        this.recordContent = recordContent;
        this.recordSympList = recordSympList;
        this.recordPicList = recordPicList;
        this.recordStartTime = recordStartTime;
        this.recordDuration = recordDuration;
        this.contentType = contentType;
        this.msgLocalCreateTime = msgLocalCreateTime;
        this.is_visiable = is_visiable;
    }

    /**
     * The static getters return the same strings as their public constants, and only some of the
     * columns have one.
     */
    public static String getChatHistoryFriendid() {
        return CHAT_HISTORY_FRIENDID;
    }

    public static String getChatHistoryFromself() {
        return CHAT_HISTORY_FROMSELF;
    }

    public static String getChatHistoryIsread() {
        return CHAT_HISTORY_ISREAD;
    }

    public static String getChatHistoryIssendok() {
        return CHAT_HISTORY_ISSENDOK;
    }

    public static String getChatHistoryMsgid() {
        return CHAT_HISTORY_MSGID;
    }

    public static String getChatHistoryMsgstr() {
        return CHAT_HISTORY_MSGSTR;
    }

    public static String getChatHistoryMsgtime() {
        return CHAT_HISTORY_MSGTIME;
    }

    public static String getChatHistoryMsgtype() {
        return CHAT_HISTORY_MSGTYPE;
    }

    public static String getChatHistoryTable() {
        return CHAT_HISTORY_TABLE;
    }

    public static String getChatHistoryUserid() {
        return CHAT_HISTORY_USERID;
    }

    public static String getChatHistoryVoiceduration() {
        return CHAT_HISTORY_VOICEDURATION;
    }

    public long getClientId() {
        return clientId;
    }

    public int getContentType() {
        return contentType;
    }

    public String getDoctorAdvice() {
        return doctorAdvice;
    }

    public String getDoctorAnalysis() {
        return doctorAnalysis;
    }

    /**
     * Reads clientId, the same field as getClientId; there is no separate friendCliendId column in
     * this table.
     */
    public long getFriendCliendId() {
        return this.clientId;
    }
    public String getFriendId() {
        return friendId;
    }

    public int getFromSelf() {
        return fromSelf;
    }

    public int getId() {
        return _id;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getIsSendOk() {
        return isSendOk;
    }

    public int getIs_visiable() {
        return is_visiable;
    }

    public int getIs_withdraw() {
        return is_withdraw;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getMsgLocalCreateTime() {
        return msgLocalCreateTime;
    }

    public String getMsgStr() {
        return msgStr;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getRecordContent() {
        return recordContent;
    }

    public String getRecordDuration() {
        return recordDuration;
    }

    public String getRecordPicList() {
        return recordPicList;
    }

    public String getRecordStartTime() {
        return recordStartTime;
    }

    public String getRecordSympList() {
        return recordSympList;
    }

    public int getRecordType() {
        return recordType;
    }

    public long getSheetId() {
        return sheetId;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public String getUserId() {
        return userId;
    }

    public long getVoiceDuration() {
        return voiceDuration;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setDoctorAdvice(String doctorAdvice) {
        this.doctorAdvice = doctorAdvice;
    }

    public void setDoctorAnalysis(String doctorAnalysis) {
        this.doctorAnalysis = doctorAnalysis;
    }

    /**
     * Writes clientId, so this setter and setClientId overwrite each other.
     */
    public void setFriendCliendId(long friendCliendId) {
        this.clientId = friendCliendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public void setFromSelf(int fromSelf) {
        this.fromSelf = fromSelf;
    }

    public void setId(int _id) {
        this._id = _id;
    }

    /**
     * Changes only the in-memory flag read by isPlaying(); saving the object does not persist it.
     */
    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setIsSendOk(int isSendOk) {
        this.isSendOk = isSendOk;
    }

    public void setIs_visiable(int is_visiable) {
        this.is_visiable = is_visiable;
    }

    public void setIs_withdraw(int is_withdraw) {
        this.is_withdraw = is_withdraw;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setMsgLocalCreateTime(String msgLocalCreateTime) {
        this.msgLocalCreateTime = msgLocalCreateTime;
    }

    public void setMsgStr(String msgStr) {
        this.msgStr = msgStr;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setRecordContent(String recordContent) {
        this.recordContent = recordContent;
    }

    public void setRecordDuration(String recordDuration) {
        this.recordDuration = recordDuration;
    }

    public void setRecordPicList(String recordPicList) {
        this.recordPicList = recordPicList;
    }

    public void setRecordStartTime(String recordStartTime) {
        this.recordStartTime = recordStartTime;
    }

    public void setRecordSympList(String recordSympList) {
        this.recordSympList = recordSympList;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setSheetId(long sheetId) {
        this.sheetId = sheetId;
    }

    /**
     * Unmapped, so the count is lost once the row is read again from the table.
     */
    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVoiceDuration(long voiceDuration) {
        this.voiceDuration = voiceDuration;
    }
}
