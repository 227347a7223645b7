/*
 * Gson-mapped response that reuses ArticleBanner.Banner for its list and adds the praise_count and
 * is_praise values.
 */
package com.pribelio.doctor.bean.article;

import com.pribelio.doctor.bean.HttpResult;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ArticlePraise extends HttpResult implements Serializable{

   public List<ArticleBanner.Banner> list;

    @SerializedName("praise_count")
    public int praiseCount;

    @SerializedName("is_praise")
    public int isPraise;


}
