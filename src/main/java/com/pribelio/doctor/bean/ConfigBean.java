/*
 * Configuration response that Gson reads from JSON, filling the private fields directly from the
 * keys named in each SerializedName. That is why read-only getters are enough. Being Serializable,
 * the object can also be stored or passed whole.
 */
package com.pribelio.doctor.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConfigBean implements Serializable {

    @SerializedName("jifen_start")
    private long jifen_start;
    @SerializedName("jifen_citys")
    private String jifen_citys;
    @SerializedName("pandian_swith")
    private int pandian_swith;
    @SerializedName("pandian_title")
    private String pandian_title;
    @SerializedName("pandian_url")
    private String pandian_url;
    @SerializedName("err_code")
    private int err_code;

    /**
     * The accessor is named ErrCode while the field and its JSON key stay err_code.
     */
    public int getErrCode() {
        return err_code;
    }

    public String getJifen_citys() {
        return jifen_citys;
    }

    public long getJifen_start() {
        return jifen_start;
    }

    public int getPandian_swith() {
        return pandian_swith;
    }

    public String getPandian_title() {
        return pandian_title;
    }

    public String getPandian_url() {
        return pandian_url;
    }

    /**
     * The only setter here; it lets a caller overwrite the error code after parsing.
     */
    public void setErrCode(int errCode) {
        this.err_code = errCode;
    }
}
