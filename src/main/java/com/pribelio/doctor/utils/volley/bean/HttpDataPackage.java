/*
 * A serializable generic envelope whose payload is read from its single result field. There is no
 * setter.
 */
package com.pribelio.doctor.utils.volley.bean;

import java.io.Serializable;

/**
 * HTTP服务端返回的数据包：{"result": {...}}
 */
public class HttpDataPackage<T> implements Serializable {

    private T result;

    public T getResult() {
        return result;
    }
}
