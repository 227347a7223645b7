/*
 * Gson-mapped response holding a list of article comments. Each comment has the commenter's name,
 * address, head image and department, the comment text, its creation time and praise values.
 */
package com.pribelio.doctor.bean.article;

import com.pribelio.doctor.bean.HttpResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ArticleCommentWrap extends HttpResult implements Serializable{

    public List<Comment> list;

    /**
     * Non-static inner class; it is Serializable so a wrapper whose list holds comments
     * can be serialized along with them.
     */
    public class  Comment implements Serializable {
        /**
         * Filled from the JSON key a, not from a key named after the field.
         */
        @SerializedName("a")
        public long commentId;
        @SerializedName("user_name")
        public String userName;
        @SerializedName("doctor_addr")
        public String doctorAddr;
        @SerializedName("doctor_headimg")
        public String doctorHeadImg;
        @SerializedName("doctor_dep")
        public String doctorDep;
        @SerializedName("comment_text")
        public String commentText;
        @SerializedName("create_time")
        public String createTime;

        /**
         * praise_count and is_praise use the same keys and int types as in ArticlePraise and
         * ArticleWrap.Article.
         */
        @SerializedName("praise_count")
        public int praiseCount;
        @SerializedName("is_praise")
        public int isPraise;
    }
}
