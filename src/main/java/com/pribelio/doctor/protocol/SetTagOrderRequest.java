/*
 * Sends a request status, a user id and a tag order string, and returns the tag_order string from
 * the reply rather than a result status.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

/**
 * @des 设置标签顺序
 */
public class SetTagOrderRequest extends Request{

    private String userId;
    private String tagOrder;
    /**
     * Sent as given with putInt, or as 0 if setRequestStatus is not called.
     */
    private int requestStatus;

    public SetTagOrderRequest(Context c){
        super(c);
        setCmdId(127);
    }

    public void setRequestStatus(int requestStatus) {
        this.requestStatus = requestStatus;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTagOrder(String tagOrder) {
        this.tagOrder = tagOrder;
    }

    @Override
    public int onPacket(PacketBuff pkt) {
        pkt.putInt("request_status",requestStatus);
        pkt.putString("user_id",userId);
        pkt.putString("tag_order",tagOrder);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pkt) {
        String tagOrderString=parseTagOrder(pkt);
        return tagOrderString;
    }

    /**
     * The returned string comes from the reply packet, not from the tagOrder field that was sent.
     */
    public String parseTagOrder(PacketBuff pkt){
        String tagOrder=pkt.getString("tag_order");
        return tagOrder;
    }
}
