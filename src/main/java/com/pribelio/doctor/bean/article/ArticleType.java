/*
 * Response body that adds a category list to the fields it inherits from HttpResult.
 */
package com.pribelio.doctor.bean.article;

import com.pribelio.doctor.bean.HttpResult;

import java.io.Serializable;
import java.util.List;

/**
 * 文章分类列表
 */
public class ArticleType extends HttpResult implements Serializable {
    public List<Type> list;

    public List<Type> getList() {
        return list;
    }

    /**
     * 一个分类：id 与名称
     */
    public class Type implements Serializable {
        /**
         * Type is a non-static inner class, so each instance holds a hidden reference to its
         * ArticleType, and serializing a Type also writes that outer object.
         */
        public int id;
        public String text;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
