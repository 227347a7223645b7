/*
 * Maps one row of the chat_plan_draft table through ORMLite, holding text per userId and
 * friendCliendId. Unlike chat_draft it has no sheetId column. No unique constraint is declared, so
 * callers decide whether a user and friend pair has one row or several.
 */
package com.pribelio.doctor.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = ChatPlanDraftDbBean.CHAT_DRAFT_TABLE)
public class ChatPlanDraftDbBean implements Serializable {

    public static final String CHAT_DRAFT_TABLE = "chat_plan_draft";
    public static final String CHAT_DRAFT_ID = "_id";
    public static final String CHAT_DRAFT_USERID = "userId";
    public static final String CHAT_DRAFT_FRIENDCLIENDID = "friendCliendId";
    public static final String CHAT_DRAFT_CHAT_CONTENT = "chatContent";

    /**
     * Generated key; ORMLite writes it into the object after insert.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField(canBeNull = false)
    private String userId;

    @DatabaseField(canBeNull = false)
    private long friendCliendId;

    /**
     * Nullable, unlike userId and friendCliendId.
     */
    @DatabaseField(canBeNull = true)
    private String chatContent;

    public String getChatContent() {
        return chatContent;
    }

    public long getFriendCliendId() {
        return friendCliendId;
    }

    public int getId() {
        return _id;
    }

    public String getUserId() {
        return userId;
    }

    public void setChatContent(String chatContent) {
        this.chatContent = chatContent;
    }

    public void setFriendCliendId(long friendCliendId) {
        this.friendCliendId = friendCliendId;
    }

    public void setId(int _id) {
        this._id = _id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
