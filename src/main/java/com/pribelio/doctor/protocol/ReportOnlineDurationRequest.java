/*
 * Sends a user id and an online duration and returns the online_duration read back from the reply
 * as a boxed Long. Its packet layout and parsing match QueryOnlineDurationRequest apart from the
 * command id.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

/**
 * @des 上报医生端在线时长
 */
public class ReportOnlineDurationRequest extends Request {
    private String userId;
    /**
     * If setOnlineDuration is skipped, Java's default of 0 is sent.
     */
    private long onlineDuration;

    public ReportOnlineDurationRequest(Context c){
        super(c);
        setCmdId(94);
    }

    public void setOnlineDuration(long onlineDuration) {
        this.onlineDuration = onlineDuration;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int onPacket(PacketBuff pkt) {
        pkt.putString("user_id", userId);
        pkt.putLong("online_duration",onlineDuration);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pkt) {
        Long onlineDuration=parseOnlineDuration(pkt);
        return onlineDuration;
    }

    /**
     * The value comes from the reply packet, not from the field that was sent.
     */
    public Long parseOnlineDuration(PacketBuff pkt){
        long onlineDuration=pkt.getLong("online_duration");
        return onlineDuration;
    }

}
