/*
 * Carries only a token, written through its single setter.
 */
package com.pribelio.doctor.bean;

/**
 * 支付回调给网页的信息
 */
public class BillCallBackInfo {
    private String token;

    public void setToken(String token) {
        this.token = token;
    }
}
