/*
 * Sends a user id and an online duration, then returns the online_duration value read back from
 * the reply as a boxed Long.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

/**
 * @des 查询医生端在线时长
 */
public class QueryOnlineDurationRequest extends Request {

    private String userId;
    /**
     * Defaults to 0, which onPacket sends if setOnlineDuration is never called.
     */
    private long onlineDuration;

    public QueryOnlineDurationRequest(Context c){
        super(c);
        setCmdId(72);
        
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
     * The primitive long from the reply is autoboxed, so this method never returns null.
     */
    public Long parseOnlineDuration(PacketBuff pkt){
        long onlineDuration=pkt.getLong("online_duration");
        return onlineDuration;
    }
}
