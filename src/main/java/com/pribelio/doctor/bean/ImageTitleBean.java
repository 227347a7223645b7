/*
 * Read-only pair that Gson fills from the image_url and url keys; Serializable, so it can be
 * passed in Intent extras.
 */
package com.pribelio.doctor.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * banner图片及跳转链接
 */
public class ImageTitleBean implements Serializable {
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("url")
    private String url;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
