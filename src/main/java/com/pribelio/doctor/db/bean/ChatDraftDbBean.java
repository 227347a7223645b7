/*
 * Maps one row of the chat_draft table through ORMLite, holding chat text per userId,
 * friendCliendId and sheetId. The constants mirror the field names, which are the default column
 * names, for use in queries, and the accessors only read and write fields.
 */
package com.pribelio.doctor.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = ChatDraftDbBean.CHAT_DRAFT_TABLE)
public class ChatDraftDbBean implements Serializable {

    public static final String CHAT_DRAFT_TABLE = "chat_draft";
    public static final String CHAT_DRAFT_ID = "_id";
    public static final String CHAT_DRAFT_USERID = "userId";
    public static final String CHAT_DRAFT_FRIENDCLIENDID = "friendCliendId";
    public static final String CHAT_DRAFT_SHEET_ID = "sheetId";
    public static final String CHAT_DRAFT_CHAT_CONTENT = "chatContent";

    /**
     * Assigned by the database on insert; a new object keeps 0 until ORMLite writes the generated
     * key back.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    @DatabaseField(canBeNull = false)
    private String userId;

    @DatabaseField(canBeNull = false)
    private long friendCliendId;

    @DatabaseField(canBeNull = false)
    private long sheetId;

    /**
     * Only nullable column: userId, friendCliendId and sheetId are NOT NULL, so a row needs those
     * three but may hold no text.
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

    public long getSheetId() {
        return sheetId;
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

    public void setSheetId(long sheetId) {
        this.sheetId = sheetId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
