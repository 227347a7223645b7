/*
 * Base result whose two fields Gson fills from the "err_msg" and "err_code" JSON keys.
 */
package com.pribelio.doctor.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * HTTP返回结果的基类
 * 
 */
public class HttpResult implements Serializable {

	@SerializedName("err_msg")
	public String errorMessage;

	@SerializedName("err_code")
	public int errorCode;
}
