/*
 * Holds IdNamePair entries and a total that can be read back; total is set on its own, not derived
 * from the list's size.
 */
package com.pribelio.doctor.protocol.bean;

import java.util.List;

public class IdNameListBean {
    private List<IdNamePair> pairs;
    private int total;

    public List<IdNamePair> getPairs() {
        return this.pairs;
    }

    public int getTotal() {
        return this.total;
    }

    public void setPairs(List<IdNamePair> pairs) {
        this.pairs = pairs;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
