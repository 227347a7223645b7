package com.pribelio.doctor.protocol.bean;

/*
 * 结果值详情
 */
public class ResultDetail extends ResultStatus {
    private String body;
    /**
     * The timestamp is a long; its unit is set by whoever fills it.
     */
    private long timestamp;
    private String title;
    private String url;

    public String getBody() {
        return body;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
