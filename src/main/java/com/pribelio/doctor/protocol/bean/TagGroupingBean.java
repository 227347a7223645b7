/*
 * Reply wrapper whose tag_list JSON key is mapped onto mTagGroupingList by SerializedName, while
 * noTagCnt keeps its field name as its key; the list accessors pass the same list object in and
 * out without copying.
 */
package com.pribelio.doctor.protocol.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TagGroupingBean implements Serializable {
    private int noTagCnt;
    @SerializedName("tag_list")
    private List<TagGrouping> mTagGroupingList;

    public int getNoTagCnt() {
        return noTagCnt;
    }

    public List<TagGrouping> getTagGroupingList() {
        return mTagGroupingList;
    }

    public void setNoTagCnt(int noTagCnt) {
        this.noTagCnt = noTagCnt;
    }

    public void setTagGroupingList(List<TagGrouping> mTagGroupingList) {
        this.mTagGroupingList = mTagGroupingList;
    }
}
