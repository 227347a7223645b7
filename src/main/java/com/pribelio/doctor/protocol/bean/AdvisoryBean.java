/*
 * Groups a client's consultation requests: a client ID and name plus a list of Advisory entries.
 * Each entry holds an order ID, a type code, symptoms, a time as a long, content and a sheet UUID.
 * The TYPE_ constants 0 to 4 name the consultation kinds; this class never reads them itself.
 */
package com.pribelio.doctor.protocol.bean;

import java.io.Serializable;
import java.util.List;

public class AdvisoryBean implements Serializable {
    /**
     * 快速问诊
     */
    public static final int TYPE_QUICK = 0;
    /**
     * 免费问诊
     */
    public static final int TYPE_FREE = 1;
    /**
     * 电话文字
     */
    public static final int TYPE_PHONE_TEXT = 2;
    /**
     * 电话图文
     */
    public static final int TYPE_PHONE_PIC = 3;

    /**
     * 电话问诊（没有問題）
     */
    public static final int TYPE_PHONE_NONE = 4;


    /**
     * The field carries an m prefix, but its accessors are getAdvisoryList and setAdvisoryList.
     * The list reference is kept as passed, not copied.
     */
    private List<Advisory> mAdvisoryList;
    private int clientId;
    private String clientName;

    public List<Advisory> getAdvisoryList() {
        return mAdvisoryList;
    }

    public int getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public void setAdvisoryList(List<Advisory> advisoryList) {
        mAdvisoryList = advisoryList;
    }

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    /**
     * Advisory is an inner, non-static class, so each instance is created through an AdvisoryBean
     * (outer.new Advisory()) and holds a reference to it. Serializing an Advisory therefore also
     * serializes that enclosing AdvisoryBean.
     */
    public class Advisory implements Serializable {
        private long orderID;
        private int advisoryType;
        private String advisorySymptoms;
        private long advisoryTime;
        private String advisoryContent;
        private String sheetUUID;

        public String getAdvisoryContent() {
            return advisoryContent;
        }

        public String getAdvisorySymptoms() {
            return advisorySymptoms;
        }

        public long getAdvisoryTime() {
            return advisoryTime;
        }

        /**
         * A new Advisory holds 0 here, which is the value of TYPE_QUICK.
         */
        public int getAdvisoryType() {
            return advisoryType;
        }

        public long getOrderID() {
            return orderID;
        }

        public String getSheetUUID() {
            return sheetUUID;
        }

        public void setAdvisoryContent(String advisoryContent) {
            this.advisoryContent = advisoryContent;
        }

        public void setAdvisorySymptoms(String advisorySymptoms) {
            this.advisorySymptoms = advisorySymptoms;
        }

        public void setAdvisoryTime(long advisoryTime) {
            this.advisoryTime = advisoryTime;
        }

        public void setAdvisoryType(int advisoryType) {
            this.advisoryType = advisoryType;
        }

        public void setOrderID(long orderID) {
            this.orderID = orderID;
        }

        public void setSheetUUID(String sheetUUID) {
            this.sheetUUID = sheetUUID;
        }
    }
}
