/*
 * Mutable holder for a result's return value, error code and message. The fields are
 * package-private, so code in the same package can set them directly without the setters.
 */
package com.pribelio.common.protocol;

public class BaseResult {

    int ret;
    int err_code;
    String ret_msg;

    public int getErr_code() {
        return err_code;
    }

    public int getRet() {
        return ret;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public void setErr_code(int err_code) {
        this.err_code = err_code;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setRet_msg(String ret_msg) {
        this.ret_msg = ret_msg;
    }

}
