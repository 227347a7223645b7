/*
 * Response saying whether a link may be shown: is_show is read into isCanShow, whose expected
 * values are IS_TRUE (1) and IS_NOT (0), and url holds the address. A missing is_show leaves 0,
 * the same as IS_NOT.
 */
package com.pribelio.doctor.bean;

import com.pribelio.doctor.utils.volley.bean.HttpCommonEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 是否允许显示财年股票的实体类
 */
public class YearStockBean extends HttpCommonEntity implements Serializable {
    /**
     * Plain string constant; the class itself never reads it.
     */
    public static final String YEAR_STOCK = "YEAR_STOCK";
    public static final int IS_TRUE = 1;// 显示
    public static final int IS_NOT = 0;// 不显示

    @SerializedName("url")
    private String url;// 财年股票的地址
    @SerializedName("is_show")
    private int isCanShow;// 是否允许显示


    public int getIsCanShow() {
        return isCanShow;
    }

    public String getUrl() {
        return url;
    }

    public void setIsCanShow(int isCanShow) {
        this.isCanShow = isCanShow;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
