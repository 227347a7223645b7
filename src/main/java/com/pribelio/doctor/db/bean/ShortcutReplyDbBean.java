/*
 * Maps the shortcut_reply table through ORMLite: each row is a saved reply text, its label ids and
 * its times, owned by a userId. content and userId are not-null columns. The six-argument
 * constructor leaves userId null, so setUserId has to run before insert. labelStrings sits outside
 * the table and is filled later from labelIds.
 */
package com.pribelio.doctor.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = ShortcutReplyDbBean.SHORTCUT_REPLY_TABLE)
public class ShortcutReplyDbBean implements Serializable {

    public static final String SHORTCUT_REPLY_TABLE = "shortcut_reply";

    public static final String SHORTCUT_REPLY_ID = "_id";
    public static final String SHORTCUT_REPLY_CONTENT = "content";
    public static final String SHORTCUT_REPLY_CREATE_TIME = "createTime";
    public static final String SHORTCUT_REPLY_LABEL_IDS = "labelIds";
    /**
     * The constant says RECENT_USE, but the column it names is the field recentUserTime, spelled
     * as it stands.
     */
    public static final String SHORTCUT_REPLY_RECENT_USE_TIME = "recentUserTime";
    public static final String SHORTCUT_REPLY_REPLYID = "replyId";
    public static final String SHORTCUT_REPLY_TYPE = "type";
    public static final String SHORTCUT_REPLY_USERID = "userId";

    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * Not null: inserting with a null content fails.
     */
    @DatabaseField(canBeNull = false)
    private String content; //内容
    @DatabaseField(canBeNull = true)
    private String createTime;
    @DatabaseField(canBeNull = false)
    private String userId;
    @DatabaseField(canBeNull = true)
    private String labelIds;
    private String labelStrings; //存入数据库前或取出第一次都不需要赋值，在程序逻辑中取labelIds，转换成labelStrings
    @DatabaseField(canBeNull = true)
    private String recentUserTime;
    @DatabaseField(canBeNull = true)
    private long replyId;
    @DatabaseField(canBeNull = true)
    private int type;

    public ShortcutReplyDbBean() {

    }

    /**
     * Sets six fields but not userId, which stays null, and not _id, which stays 0 until ORMLite
     * assigns it on insert.
     */
    public ShortcutReplyDbBean(String content, String createTime, String labelIds,
                               String recentUserTime, long replyId, int type) {
        this.content = content;
        this.createTime = createTime;
        this.labelIds = labelIds;
        this.recentUserTime = recentUserTime;
        this.replyId = replyId;
        this.type = type;

    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Returns the generated key, 0 for a bean not yet inserted.
     */
    public int getId() {
        return _id;
    }

    public String getLabelIds() {
        return labelIds;
    }


    /**
     * Null right after construction or loading, because the field is not mapped and neither
     * constructor sets it.
     */
    public String getLabelStrings() {
        return labelStrings;
    }

    public String getRecentUserTime() {
        return recentUserTime;
    }

    public long getReplyId() {
        return replyId;
    }

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(int _id) {
        this._id = _id;
    }

    public void setLabelIds(String labelIds) {
        this.labelIds = labelIds;
    }

    public void setLabelStrings(String labelStrings) {
        this.labelStrings = labelStrings;
    }

    public void setRecentUserTime(String recentUserTime) {
        this.recentUserTime = recentUserTime;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
