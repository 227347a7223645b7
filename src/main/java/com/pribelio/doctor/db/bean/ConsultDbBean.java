package com.pribelio.doctor.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One row per conversation, holding the last message and the unread count for one friend of one
 * user.
 */
@DatabaseTable(tableName = "consult")
public class ConsultDbBean implements Serializable {

    /**
     * 主键id
     */
    @DatabaseField(generatedId = true)
    private int _id;
    /**
     * The constants must match the field names, since ORMLite names columns after fields.
     * CONSULT_CLIENT_ID keeps the "friendCliendId" spelling for that reason.
     */
    public static final String CONSULT_TABLE = "consult";

    public static final String CONSULT_ID = "_id";

    public static final String CONSULT_USERID = "userId";

    public static final String CONSULT_FRIEND_ID = "friendId";

    public static final String CONSULT_FRIEND_NAME = "friendName";

    public static final String CONSULT_FRIEND_HEADIMG = "friendHeadImg";

    public static final String CONSULT_CLIENT_ID = "friendCliendId";

    public static final String CONSULT_MSG_CONTENT = "msgContent";

    public static final String CONSULT_MSG_FROMSELF = "fromSelf";

    public static final String CONSULT_MSG_TIME = "msgTime";

    public static final String CONSULT_MSG_TYPE = "msgType";

    public static final String CONSULT_MSG_UNREAD_COUNT = "unReadCount";

    private String friendId; // 好友id

    private String friendName; // 聊天的好友

    private String friendHeadImg; // 好友的头像地址

    @DatabaseField(canBeNull = false)
    private long friendCliendId; // 好友在g长连接的id

    @DatabaseField(canBeNull = true)
    private String msgContent; // 最后一条消息内容

    @DatabaseField(canBeNull = false)
    private String msgTime; // 消息时间

    @DatabaseField(canBeNull = false)
    private int msgType; // 消息类型

    @DatabaseField(canBeNull = false)
    private int fromSelf; // 是否自己发出的消息

    /**
     * This count is stored as given. Nothing in this class keeps it in step with the read flags in
     * the history tables.
     */
    @DatabaseField(canBeNull = false)
    private int unReadCount; // 未读消息条数

    @DatabaseField(canBeNull = false)
    private String userId; // 该好友对应的用户id

    public ConsultDbBean() {
    }

    /**
     * This constructor also takes _id, which is otherwise a generated key. Passing 0 leaves the id
     * unset for a new row.
     */
    public ConsultDbBean(int id, long friendCliendId, String friendId,
                         String friendName, String friendHeadImg, String msgContent,
                         String msgTime, int msgType, int fromSelf, int unReadCount, String userId) {
        this._id = id;
        this.friendCliendId = friendCliendId;
        this.friendId = friendId;
        this.friendName = friendName;
        this.friendHeadImg = friendHeadImg;
        this.msgContent = msgContent;
        this.msgTime = msgTime;
        this.msgType = msgType;
        this.fromSelf = fromSelf;
        this.unReadCount = unReadCount;
        this.userId = userId;
    }

    public long getFriendCliendId() {
        return friendCliendId;
    }

    public void setFriendCliendId(long friendCliendId) {
        this.friendCliendId = friendCliendId;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getFriendHeadImg() {
        return friendHeadImg;
    }

    public void setFriendHeadImg(String friendHeadImg) {
        this.friendHeadImg = friendHeadImg;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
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

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
