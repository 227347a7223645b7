/*
 * Serializable holder for one page of shortcut replies: a count and a list of stored reply beans,
 * both filled by setters. The count is not tied to the list size, and the list is null until set.
 */
package com.pribelio.doctor.protocol.bean;

import com.pribelio.doctor.db.bean.ShortcutReplyDbBean;

import java.io.Serializable;
import java.util.List;

/**
 * 快捷回复列表（一页）
 */
public class ShortcutReplyListResult implements Serializable {
    private int replyCnt;
    private List<ShortcutReplyDbBean> replyList;

    public int getReplyCnt() {
        return replyCnt;
    }

    public List<ShortcutReplyDbBean> getReplyList() {
        return replyList;
    }

    public void setReplyCnt(int replyCnt) {
        this.replyCnt = replyCnt;
    }

    public void setReplyList(List<ShortcutReplyDbBean> replyList) {
        this.replyList = replyList;
    }
}
