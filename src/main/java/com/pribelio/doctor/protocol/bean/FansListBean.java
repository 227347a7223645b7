/*
 * Pairs two counters, fansAllCnt and fansCnt, with a list of FansBean entries. Nothing here ties
 * either count to the list size, so a count can differ from getFansBeanList().size(), and the list
 * stays null until set.
 */
package com.pribelio.doctor.protocol.bean;

import java.io.Serializable;
import java.util.List;

public class FansListBean implements Serializable{
    private int fansAllCnt;
    private int fansCnt;
    private List<FansBean> mFansBeanList;

    public int getFansAllCnt() {
        return fansAllCnt;
    }

    public void setFansAllCnt(int fansAllCnt) {
        this.fansAllCnt = fansAllCnt;
    }

    public List<FansBean> getFansBeanList() {
        return mFansBeanList;
    }

    public void setFansBeanList(List<FansBean> fansBeanList) {
        mFansBeanList = fansBeanList;
    }

    public int getFansCnt() {
        return fansCnt;
    }

    public void setFansCnt(int fansCnt) {
        this.fansCnt = fansCnt;
    }
}
