/*
 * Mutable holder of one push notification's fields; Serializable, so it can be placed in the
 * Intent or Bundle that carries it.
 */
package com.pribelio.doctor.bean;

import java.io.Serializable;

/**
 * 推送（信鸽、个推）收到的通知，交给消息服务处理
 */
public class PushMessageEntity implements Serializable {
    /**
     * Fixed, so the serialized form keeps the same stream id across builds that leave the fields
     * alone; changing a field's type still breaks reading older data.
     */
    private static final long serialVersionUID = 1L;

    private int opCode;
    private String content;
    private long orderId;
    private int notificationType;
    private long sheetId;

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public long getSheetId() {
        return sheetId;
    }

    public void setSheetId(long sheetId) {
        this.sheetId = sheetId;
    }
}
