/*
 * Pairs a list of AccountHistoryEntity rows with a separate bill count; the list reference is
 * stored and returned as is, not copied.
 */
package com.pribelio.doctor.protocol.bean;

import java.io.Serializable;
import java.util.List;

public class AccountHistoryResult  implements Serializable {
    private List<AccountHistoryEntity> accountHistoryList;
    /**
     * Kept independently of the list; nothing here ties it to the list's size.
     */
    private int billCnt;

    public List<AccountHistoryEntity> getAccountHistoryList() {
        return accountHistoryList;
    }

    public int getBillCnt() {
        return billCnt;
    }

    public void setAccountHistoryList(List<AccountHistoryEntity> accountHistoryList) {
        this.accountHistoryList = accountHistoryList;
    }

    public void setBillCnt(int billCnt) {
        this.billCnt = billCnt;
    }
}
