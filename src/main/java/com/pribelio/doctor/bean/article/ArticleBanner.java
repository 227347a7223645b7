/*
 * Gson-mapped response holding a list of banners and a max_time string on top of the HttpResult
 * fields. Each Banner carries an id, an image address from image_uri and a link url.
 */
package com.pribelio.doctor.bean.article;

import com.pribelio.doctor.bean.HttpResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ArticleBanner extends HttpResult implements Serializable {
    public List<Banner> list;
    public List<Banner> getList() {
        return list;
    }

    public void setList(List<Banner> list) {
        this.list = list;
    }

    @SerializedName("max_time")
    private String maxTime;

    public String getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(String maxTime) {
        this.maxTime = maxTime;
    }

    /**
     * Banner is a non-static inner class, so each instance refers to an enclosing ArticleBanner,
     * and Java serialization of a Banner writes that wrapper out as well. ArticlePraise also uses
     * this type for its list.
     */
    public class Banner implements Serializable
    {
        public int id;
        @SerializedName("image_uri")
        public String imageUri;
        public String url;

        public int getId() {
            return id;
        }

        public String getImageUri() {
            return imageUri;
        }

        public String getUrl() {
            return url;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImageUri(String imageUri) {
            this.imageUri = imageUri;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}
