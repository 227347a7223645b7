/*
 * Represents one evaluation entry: who left it (friend id, name, avatar), the score, and the
 * consultation sheet it refers to by both a numeric id and a uuid. The two constructors differ
 * only in whether appealStatus is supplied. Every field also has a setter, so instances can change
 * after construction.
 */
package com.pribelio.doctor.protocol.bean;

import java.io.Serializable;

/** 我的评价
 */
public class MyEvaluationBean implements Serializable {
    private int appealStatus;//1已申诉进行中,2已申诉失败,3已申诉成功
    /**
     * createTime is kept as a String; this class does no parsing or format check on it.
     */
    private String createTime;
    private String friendHeadUrl;
    private long friendId;
    private String friendName;
    /**
     * Stored exactly as given; no range is enforced here.
     */
    private int score;
    private long sheetId;
    private String sheetSummary;
    private String sheetUuid;
    private int type;//1快速问诊,2预约

    /**
     * friendId and sheetId are both long, so swapping them compiles without complaint; createTime
     * also comes before appealStatus here, although the fields are declared the other way round.
     */
    public MyEvaluationBean(String createTime, int appealStatus, String friendHeadUrl, long friendId, String friendName, int score, long sheetId, String sheetSummary, String sheetUuid, int type) {
        this.createTime = createTime;
        this.appealStatus = appealStatus;
        this.friendHeadUrl = friendHeadUrl;
        this.friendId = friendId;
        this.friendName = friendName;
        this.score = score;
        this.sheetId = sheetId;
        this.sheetSummary = sheetSummary;
        this.sheetUuid = sheetUuid;
        this.type = type;
    }
    
    /**
     * Leaves appealStatus at the int default 0, which is none of the codes 1 to 3 listed on the
     * field, so an object built this way reads as having no appeal until setAppealStatus is
     * called.
     */
    public MyEvaluationBean(String createTime, String friendHeadUrl, long friendId, String friendName, int score, long sheetId, String sheetSummary, String sheetUuid, int type) {
        this.createTime = createTime;
        this.friendHeadUrl = friendHeadUrl;
        this.friendId = friendId;
        this.friendName = friendName;
        this.score = score;
        this.sheetId = sheetId;
        this.sheetSummary = sheetSummary;
        this.sheetUuid = sheetUuid;
        this.type = type;
    }


    public int getAppealStatus() {
        return appealStatus;
    }

    public String getCreateTime() {
        return createTime;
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

    public int getScore() {
        return score;
    }

    public long getSheetId() {
        return sheetId;
    }

    public String getSheetSummary() {
        return sheetSummary;
    }

    public String getSheetUuid() {
        return sheetUuid;
    }

    public int getType() {
        return type;
    }

    public void setAppealStatus(int appealStatus) {
        this.appealStatus = appealStatus;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    public void setScore(int score) {
        this.score = score;
    }

    public void setSheetId(long sheetId) {
        this.sheetId = sheetId;
    }

    public void setSheetSummary(String sheetSummary) {
        this.sheetSummary = sheetSummary;
    }

    public void setSheetUuid(String sheetUuid) {
        this.sheetUuid = sheetUuid;
    }

    public void setType(int type) {
        this.type = type;
    }

}
