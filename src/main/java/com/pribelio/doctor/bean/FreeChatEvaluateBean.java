/*
 * Read-only; Gson sets score and maps the tag_list key onto tagList, leaving any absent key at 0
 * or null.
 */
package com.pribelio.doctor.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 义诊/电话问诊的评价消息内容（JSON）
 */
public class FreeChatEvaluateBean {
    private float score;
    @SerializedName("tag_list")
    private List<TagList> tagList;

    public float getScore() {
        return score;
    }

    public List<TagList> getTagList() {
        return tagList;
    }
}
