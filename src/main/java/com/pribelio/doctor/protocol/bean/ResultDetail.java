/*
 * Adds version-update fields to the code and message inherited from ResultStatus, and
 * FileAttachment builds on it, so one reply object carries both. Each accessor only copies a
 * field, and nothing here compares newestVersionNo with any installed version or checks updateUrl.
 */
package com.pribelio.doctor.protocol.bean;

/*
 * 结果值详情
 */
public class ResultDetail extends ResultStatus {
    private String versionDetail;
    private long newestVersionNo;
    private String versionWording;
    private String updateUrl;

    public String getVersionDetail() {
        return versionDetail;
    }

    public long getNewestVersionNo() {
        return this.newestVersionNo;
    }

    public String getVersionWording() {
        return versionWording;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setVersionDetail(String versionDetail) {
        this.versionDetail = versionDetail;
    }

    public void setNewestVersionNo(long newestVersionNo) {
        this.newestVersionNo = newestVersionNo;
    }

    public void setVersionWording(String versionWording) {
        this.versionWording = versionWording;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }
}
