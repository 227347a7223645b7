/*
 * Each getter and setter copies one int field, so unset values read 0 and any int is stored as
 * given. Nothing ties leftCount to totalCount or to add_reply_count; for example leftCount 5 with
 * totalCount 3 is kept unchanged. All fields are ints, so Java serialization can write it as is,
 * and with no serialVersionUID declared the runtime computes one.
 */
package com.pribelio.doctor.protocol.bean;

import java.io.Serializable;

public class UserAskQuestionStateEntity
        implements Serializable {
    private int add_reply_count;
    private int answer_reply_status;
    private int client_support_reply;
    private int isNewUserVersion;
    private int leftCount;
    private int totalCount;

    public int getAdd_reply_count() {
        return this.add_reply_count;
    }

    public int getAnswer_reply_status() {
        return this.answer_reply_status;
    }

    public int getClient_support_reply() {
        return this.client_support_reply;
    }

    public int getIsNewUserVersion() {
        return this.isNewUserVersion;
    }

    public int getLeftCount() {
        return this.leftCount;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public void setAdd_reply_count(int add_reply_count) {
        this.add_reply_count = add_reply_count;
    }

    public void setAnswer_reply_status(int answer_reply_status) {
        this.answer_reply_status = answer_reply_status;
    }

    public void setClient_support_reply(int client_support_reply) {
        this.client_support_reply = client_support_reply;
    }

    public void setIsNewUserVersion(int isNewUserVersion) {
        this.isNewUserVersion = isNewUserVersion;
    }

    public void setLeftCount(int leftCount) {
        this.leftCount = leftCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
