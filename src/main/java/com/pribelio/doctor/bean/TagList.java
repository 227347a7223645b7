/*
 * Gson target for one tag: its text from tag_content and an int type code from tag_type, which
 * stays 0 when absent. It holds no list and is not Serializable.
 */
package com.pribelio.doctor.bean;

import com.google.gson.annotations.SerializedName;

public class TagList {

    /**
     * 标签内容
     */
    @SerializedName("tag_content")
    private String tagContent;
    /**
     * 标签类型
     */
    @SerializedName("tag_type")
    private int tagType;

    public String getTagContent() {
        return tagContent;
    }

    public void setTagContent(String tagContent) {
        this.tagContent = tagContent;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }
}
