/*
 * Serializable holder for the error code and error message the server returns, exposed through
 * getters and setters.
 */
package com.pribelio.doctor.utils.volley.bean;

import java.io.Serializable;

/**
 * HTTP服务端返回通用格式
 */
public class HttpCommonEntity implements Serializable {

    /**
     * Stays 0 until set.
     */
    private int err_code;
    private String err_msg;

    /**
     * 服务端返回错误码
     */
    public int getErrCode() {
        return err_code;
    }


    /**
     * 服务端返回错误信息
     */

    public String getErrmsg() {
        return err_msg;
    }

    public void setErrCode(int err_code) {
        this.err_code = err_code;
    }

    public void setErrmsg(String err_msg) {
        this.err_msg = err_msg;
    }
}
