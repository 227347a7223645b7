/*
 * Value object describing one request's outcome (command, result, duration and error codes) that
 * AppLogger fills through setters and AnalyticsReporter turns into an analytics event. requestType
 * and time have no setters, so only the four-argument constructor can set them; otherwise they
 * stay 0.
 */
package com.pribelio.common.request;

/**
 * 请求数据封装类
 */
public class RequestReportEntity {
    private int requestType; // 0 为c接口,1 为php接口
    private String cmd; //请求的命令
    private int result; //请求的结果
    private int time; //请求的时间
    private int code;//错误码
    private int subCode;//子错误码
    private String detail;//错误信息

    /**
     * Leaves every field at its default: zero numbers and null strings.
     */
    public RequestReportEntity() {
        super();
    }

    public RequestReportEntity(int requestType, String cmd, int result, int time) {
        super();
        this.requestType = requestType;
        this.cmd = cmd;
        this.result = result;
        this.time = time;
    }

    public int getRequestType() {
        return requestType;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getTime() {
        return time;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getSubCode() {
        return subCode;
    }

    public void setSubCode(int subCode) {
        this.subCode = subCode;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        // Only the type, command, result and time appear here; code, subCode and detail are left
        // out.
        return "RequestReportEntity{" +
                "requestType=" + requestType +
                ", cmd='" + cmd + '\'' +
                ", result=" + result +
                ", time=" + time +
                '}';
    }
}
