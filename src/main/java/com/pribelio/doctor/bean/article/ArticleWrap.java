/*
 * Gson-mapped response for a page of articles: a private list of Article entries with getters and
 * setters, a max_time string, and per-article labels from label_list. Article and Label are static
 * nested classes, so unlike ArticleBanner.Banner they hold no reference to an enclosing wrapper
 * and can be created on their own.
 */
package com.pribelio.doctor.bean.article;

import com.pribelio.doctor.bean.HttpResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ArticleWrap extends HttpResult implements Serializable {

    /**
     * Values for Article.itemType, which has no SerializedName and so is read only from a JSON key
     * named itemType, or set through setItemType.
     */
    public static final int TYPE_ARTICLE=0;
    public static final int TYPE_SUBJECT=1;
    private List<Article> list;

    public List<Article> getList() {
        return list;
    }

    public void setList(List<Article> list) {
        this.list = list;
    }

    /**
     * Read from max_time and kept as the raw string, with no date parsing here.
     */
    @SerializedName("max_time")
    private String maxTime;

    public String getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(String maxTime) {
        this.maxTime = maxTime;
    }

    public static class Article implements Serializable {
        //类型信息
        public int itemType;
        public int id;
        @SerializedName("image_uri")
        public String imageUri;
        @SerializedName("is_praise")
        public int isPraise;
        /**
         * label_list maps to a list of Label objects. Gson leaves the field null when the key is
         * absent, so callers of getLabels must handle null.
         */
        @SerializedName("label_list")
        public List<Label> labels;
        @SerializedName("praise_count")
        public int praiseCount;
        @SerializedName("summary")
        public String summary;
        /**
         * title holds article_title and type holds article_type_title, a text value distinct from
         * the int itemType and its TYPE_ constants.
         */
        @SerializedName("article_title")
        public String title;
        @SerializedName("article_type_title")
        public String type;
        @SerializedName("article_url")
        public String url;
        @SerializedName("comment_count")
        public int commentCount;

        public int getCommentCount() {
            return commentCount;
        }

        public int getId() {
            return id;
        }

        public String getImageUri() {
            return imageUri;
        }

        public int getIsPraise() {
            return isPraise;
        }

        public int getItemType() {
            return itemType;
        }

        public List<Label> getLabels() {
            return labels;
        }

        public int getPraiseCount() {
            return praiseCount;
        }

        public String getSummary() {
            return summary;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImageUri(String imageUri) {
            this.imageUri = imageUri;
        }

        public void setIsPraise(int isPraise) {
            this.isPraise = isPraise;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public void setLabels(List<Label> labels) {
            this.labels = labels;
        }

        public void setPraiseCount(int praiseCount) {
            this.praiseCount = praiseCount;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Entry of label_list; id and text have no SerializedName, so their JSON keys are id and text.
     */
    public static class Label implements Serializable
    {
        public int id;
        public String text;
    }
}
