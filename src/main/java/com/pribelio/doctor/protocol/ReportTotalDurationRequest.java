/*
 * Sends the app's current user id together with a total duration and returns only the reply's
 * ret_msg text.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

/**
 * @des 上报医生端总登陆时长
 */
public class ReportTotalDurationRequest extends Request {

    /**
     * This is the only settable field; 0 is sent if setTotalDuration is not called.
     */
    private long totalDuration;

    public ReportTotalDurationRequest(Context c) {
        super(c);
        setCmdId(156);

    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    @Override
    public int onPacket(PacketBuff pkt) {
        // The user id is fetched from BasePribeLioApp at packet time rather than stored, so the
        // class has no user setter.
        pkt.putString("user_id", BasePribeLioApp.getInstance().getUserId());
        pkt.putLong("total_duration", totalDuration);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pkt) {
        String msg = parseMessage(pkt);
        return msg;
    }

    public String parseMessage(PacketBuff pkt) {
        String msg = pkt.getString("ret_msg");
        return msg;
    }
}
