/*
 * Sends a user id and label id under command 53, and returns the label_id from the reply boxed as
 * a Long.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

public class LabelQueryRequest extends Request {
    private String userId;
    private long labelId;

    public LabelQueryRequest(Context context) {
        super(context);
        setCmdId(53);
    }

    @Override
    public Object parserResponse(PacketBuff response) {
        return parseResult(response);
    }

    public Long parseResult(PacketBuff response) {
        // The result is taken from the reply, not from the labelId field, which is used only when
        // building the packet.
        return response.getLong("label_id");

    }
    public void setLabelId(long labelId) {
        this.labelId = labelId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int onPacket(PacketBuff request) {
        request.putString("user_id", userId);
        request.putLong("label_id", labelId);

       
        return 0;
    }
}
