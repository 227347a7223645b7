/*
 * Serializable value object for one cancelled quick consultation: cancel type, friend id, name and
 * head image, sheet uuid, location and create time. All seven fields are set only in the
 * constructor and are exposed only through getters.
 */
package com.pribelio.doctor.db.bean;

import java.io.Serializable;

/**
 * 急诊取消记录
 */
public class QuickRecordCancelBean implements Serializable {
    /**
     * cancelType is stored as given; its values are not checked here.
     */
    private int cancelType;
    private String friendHeadUrl;
    private long friendId;
    private String friendName;
    private String sheetUuid;
    private String location;
    /**
     * createTime is kept as a string, unparsed.
     */
    private String createTime;

    public QuickRecordCancelBean(int cancelType, String friendHeadUrl, long friendId, String friendName, String sheetUuid, String location, String createTime) {
        this.cancelType = cancelType;
        this.friendHeadUrl = friendHeadUrl;
        this.friendId = friendId;
        this.friendName = friendName;
        this.sheetUuid = sheetUuid;
        this.location = location;
        this.createTime = createTime;
    }

    public int getCancelType() {
        return cancelType;
    }

    public String getFriendHeadUrl() {
        return friendHeadUrl;
    }

    public long getFriendId() {
        return friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    public String getSheetUuid() {
        return sheetUuid;
    }

    public String getLocation() {
        return location;
    }

    public String getCreateTime() {
        return createTime;
    }
}
