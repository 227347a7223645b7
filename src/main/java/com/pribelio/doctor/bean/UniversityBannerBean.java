/*
 * Response holding a list of ImageTitleBean items read from the JSON key list, on top of the
 * inherited HttpCommonEntity fields; the list stays null when that key is absent.
 */
package com.pribelio.doctor.bean;

import com.pribelio.doctor.utils.volley.bean.HttpCommonEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 获取的banner列表实体类
 */
public class UniversityBannerBean extends HttpCommonEntity {
    @SerializedName("list")
    private List<ImageTitleBean> beanList;

    public List<ImageTitleBean> getBeanList() {
        return beanList;
    }

    public void setBeanList(List<ImageTitleBean> beanList) {
        this.beanList = beanList;
    }
}
