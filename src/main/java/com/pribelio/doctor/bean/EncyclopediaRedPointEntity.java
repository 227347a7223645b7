/*
 * Response that tells whether to show a red dot, which Gson parses into isRedDot and maxTime.
 * Compare isRedDot with the two constants: 1 shows the dot and 0 hides it.
 */
package com.pribelio.doctor.bean;

import com.pribelio.doctor.utils.volley.bean.HttpCommonEntity;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EncyclopediaRedPointEntity extends HttpCommonEntity implements Serializable {

    public static final int IS_SHOW_RED_POINT_FALSE = 0;
    public static final int IS_SHOW_RED_POINT_TRUE = 1;

    @SerializedName("is_red_dot")
    private int isRedDot;
    /**
     * Kept as the string received; no time format is parsed here.
     */
    @SerializedName("max_time")
    private String maxTime;

    public int getIsRedDot() {
        return isRedDot;
    }

    public String getMaxTime() {
        return maxTime;
    }

    public void setIsRedDot(int isRedDot) {
        this.isRedDot = isRedDot;
    }

    public void setMaxTime(String maxTime) {
        this.maxTime = maxTime;
    }
}
