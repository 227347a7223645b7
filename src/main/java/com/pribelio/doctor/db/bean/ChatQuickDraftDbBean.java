/*
 * Maps one row of the chat_quick_draft table through ORMLite, holding text per userId,
 * friendCliendId and sheetUuId. The sheet is keyed by a String sheetUuId, where chat_draft uses a
 * long sheetId, so queries here compare strings rather than numbers. The accessors only read and
 * write fields.
 */
package com.pribelio.doctor.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = ChatQuickDraftDbBean.CHAT_DRAFT_TABLE)
public class ChatQuickDraftDbBean implements Serializable {

    public static final String CHAT_DRAFT_TABLE = "chat_quick_draft";
    public static final String CHAT_DRAFT_ID = "_id";
    public static final String CHAT_DRAFT_USERID = "userId";
    public static final String CHAT_DRAFT_FRIENDCLIENDID = "friendCliendId";
    public static final String CHAT_DRAFT_SHEET_UUID = "sheetUuId";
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
     * NOT NULL, so every draft row must carry a sheetUuId.
     */
    @DatabaseField(canBeNull = false)
    private String sheetUuId;

    /**
     * The only nullable column.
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

    public String getSheetUuId() {
        return sheetUuId;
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

    public void setSheetUuId(String sheetUuId) {
        this.sheetUuId = sheetUuId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
