/*
 * Extends ResultDetail, so one object carries the result code and message, the update fields and
 * these login fields.
 */
package com.pribelio.doctor.protocol.bean;

/**
 * Login reply: the user's uin, session key and name.
 */
public class FileAttachment extends ResultDetail {
    /**
     * setSessionKey keeps the caller's array, and getSessionKey hands back that same array.
     */
    byte[] sessionKey;
    String userName;
    int uin;

    public String getUserName() {
        return userName;
    }

    public void setUin(int uin) {
        this.uin = uin;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    public int getUin() {
        return uin;
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }
}
