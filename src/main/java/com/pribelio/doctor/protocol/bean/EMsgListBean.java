/*
 * Holds EMsgBean messages and a write-only total that nothing checks against the list's size.
 */
package com.pribelio.doctor.protocol.bean;

import java.util.List;

public class EMsgListBean {
    private List<EMsgBean> messages;
    private int total;

    public List<EMsgBean> getMessages() {
        return this.messages;
    }

    public void setMessages(List<EMsgBean> messages) {
        this.messages = messages;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
