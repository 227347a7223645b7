/*
 * Carries three values, an online-state code, a waiting count and a warning text, with plain
 * accessors. Nothing here checks them, and an unset warningMsg is null.
 */
package com.pribelio.doctor.protocol.bean;

import java.io.Serializable;

public class CloseOnlineStateBean implements Serializable {
    private int onlineState;
    private int waitCnt;
    private String warningMsg;

    public int getOnlineState() {
        return onlineState;
    }

    public int getWaitCnt() {
        return waitCnt;
    }

    public String getWarningMsg() {
        return warningMsg;
    }

    public void setOnlineState(int onlineState) {
        this.onlineState = onlineState;
    }

    public void setWaitCnt(int waitCnt) {
        this.waitCnt = waitCnt;
    }

    public void setWarningMsg(String warningMsg) {
        this.warningMsg = warningMsg;
    }
}
