/*
 * Represents one queued quick-consultation request: the requesting friend's id, name and avatar,
 * the sheet uuid, and a countdown value.
 */
package com.pribelio.doctor.protocol.bean;

import java.io.Serializable;

/** 快速问诊排队实体。
 */
public class QuickRecordQueueBean implements Serializable {
    /**
     * This is only a stored value, and nothing in this class decrements it, so it stays as it was
     * when set.
     */
    private int countDownDuration;
    private String friendHeadUrl;
    private long friendId;
    private String friendName;
    private String sheetUuid;

    /**
     * countDownDuration is the last argument here although it is the first field. friendId is the
     * only long, so the three String arguments can be swapped without a compile error.
     */
    public QuickRecordQueueBean(String friendHeadUrl, long friendId, String friendName, String sheetUuid, int countDownDuration) {
        this.friendHeadUrl = friendHeadUrl;
        this.friendId = friendId;
        this.friendName = friendName;
        this.sheetUuid = sheetUuid;
        this.countDownDuration = countDownDuration;
    }

    public int getCountDownDuration() {
        return countDownDuration;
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

    public void setCountDownDuration(int countDownDuration) {
        this.countDownDuration = countDownDuration;
    }

    public void setFriendHeadUrl(String friendHeadUrl) {
        this.friendHeadUrl = friendHeadUrl;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public void setSheetUuid(String sheetUuid) {
        this.sheetUuid = sheetUuid;
    }
}
