/*
 * Base of ResultDetail and FileAttachment; its package-access code and message fields can also be
 * set directly within this package.
 */
package com.pribelio.doctor.protocol.bean;

/*
 * 返回结果状态值
 */
public class ResultStatus {
    int code;
    String message;

    /** 返回结果码 */
    public void setCode(int code) {
        this.code = code;
    }

    /** 返回信息 */
    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }
}
