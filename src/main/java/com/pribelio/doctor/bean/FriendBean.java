/*
 * Friend entry on the doctor side, holding the friend's profile, the baby's details, client
 * identifiers, an unread count and several int codes. Every field is private with a plain getter
 * and setter, and nothing is checked or derived. Being Serializable, the whole object can be
 * written to one stream or passed as a single extra.
 */
package com.pribelio.doctor.bean;

import java.io.Serializable;

/**
 * 医生端好友实体
 */
public class FriendBean implements Serializable {
    /**
     * The identifiers come in different types: userId and friendId are strings, clientId is an int
     * and clientInfoSeq is a long. They cannot be swapped for one another without converting.
     */
    private String userId;          //用户ID
    private String friendId;        //好友ID
    private String friendNickName;  //好友昵称
    private String babyHeadImg;     //宝宝头像URL
    private String babyName;        //宝宝名字
    private String friendHeadImg;   //好友头像URL
    /**
     * Held as text, unlike friendAge, so it is shown as given and never computed from babyBirth.
     */
    private String babyAge;         //宝宝年龄
    /**
     * An int code with no named values in this class. An unset field also reads 0, so 0 alone does
     * not show whether a gender was set.
     */
    private int babyGender;         //宝宝性别
    private String babyBirth;       //宝宝生日日期
    private int friendAge;          //好友年龄
    private String expectedBirth;   //预产期
    private String cityName;        //所在城市名
    /**
     * Stays 0 until set; this class counts no messages itself.
     */
    private int unreadNum;          //未读消息数
    /**
     * A long, unlike the int clientId, so it can hold values beyond the int range.
     */
    private long clientInfoSeq;     //客户信息序号
    private String friendName;      //好友姓名
    private String friendDesc;      //好友描述
    /**
     * friendType, friendState, clientType and friendSource are all bare int codes with no
     * constants in this class, and each reads 0 until set.
     */
    private int friendType;         //好友类别
    private int friendState;        //好友状态
    private int clientType;         //客户端类型
    /**
     * Held as an int. A long client id taken from elsewhere must fit the int range, at most
     * 2147483647, before it is passed to setClientId.
     */
    private int clientId;           //客户ID
    /**
     * A String rather than a boolean, so read it by comparing its text against the values the
     * source uses.
     */
    private String friendInGroup;   //好友是否在群组里
    private int friendSource;       //好友来源

    public String getBabyAge() {
        return babyAge;
    }

    public String getBabyBirth() {
        return babyBirth;
    }

    public int getBabyGender() {
        return babyGender;
    }

    public String getBabyHeadImg() {
        return babyHeadImg;
    }

    public String getBabyName() {
        return babyName;
    }

    public String getCityName() {
        return cityName;
    }

    public int getClientId() {
        return clientId;
    }

    public long getClientInfoSeq() {
        return clientInfoSeq;
    }

    public int getClientType() {
        return clientType;
    }

    public String getExpectedBirth() {
        return expectedBirth;
    }

    public int getFriendAge() {
        return friendAge;
    }

    public String getFriendDesc() {
        return friendDesc;
    }

    public String getFriendHeadImg() {
        return friendHeadImg;
    }

    public String getFriendId() {
        return friendId;
    }

    public String getFriendInGroup() {
        return friendInGroup;
    }

    public String getFriendName() {
        return friendName;
    }

    public String getFriendNickName() {
        return friendNickName;
    }

    public int getFriendSource() {
        return friendSource;
    }

    public int getFriendState() {
        return friendState;
    }

    public int getFriendType() {
        return friendType;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public String getUserId() {
        return userId;
    }

    public void setBabyAge(String babyAge) {
        this.babyAge = babyAge;
    }

    public void setBabyBirth(String babyBirth) {
        this.babyBirth = babyBirth;
    }

    public void setBabyGender(int babyGender) {
        this.babyGender = babyGender;
    }

    public void setBabyHeadImg(String babyHeadImg) {
        this.babyHeadImg = babyHeadImg;
    }

    public void setBabyName(String babyName) {
        this.babyName = babyName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public void setClientInfoSeq(long clientInfoSeq) {
        this.clientInfoSeq = clientInfoSeq;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public void setExpectedBirth(String expectedBirth) {
        this.expectedBirth = expectedBirth;
    }

    public void setFriendAge(int friendAge) {
        this.friendAge = friendAge;
    }

    public void setFriendDesc(String friendDesc) {
        this.friendDesc = friendDesc;
    }

    public void setFriendHeadImg(String friendHeadImg) {
        this.friendHeadImg = friendHeadImg;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public void setFriendInGroup(String friendInGroup) {
        this.friendInGroup = friendInGroup;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public void setFriendNickName(String friendNickName) {
        this.friendNickName = friendNickName;
    }

    public void setFriendSource(int friendSource) {
        this.friendSource = friendSource;
    }

    public void setFriendState(int friendState) {
        this.friendState = friendState;
    }

    public void setFriendType(int friendType) {
        this.friendType = friendType;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
