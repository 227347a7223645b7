package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.TimedCountBean;

/**
 * Request for cmd 59: praises or unpraises a hotspot and returns its new praise state.
 */
public class HotspotPraiseRequest extends Request {

    private String userId;
    private int praiseValue;
    private long hotspotId;

    public HotspotPraiseRequest(Context context) {
        super(context);
        setCmdId(59);
    }

    public TimedCountBean parsePraiseState(PacketBuff in) {
        // TimedCountBean is reused: startTime holds the hotspot id, endTime the praising doctor
        // id, label the doctor's head url and status the is_praise flag.
        TimedCountBean countBean = new TimedCountBean();
        countBean.setStartTime(in.getLong("hotspot_id"));
        countBean.setCount(in.getInt("praise_count"));
        countBean.setLabel(in.getString("praise_doctor_headUrl"));
        countBean.setEndTime(in.getLong("praise_doctor_id"));
        countBean.setStatus(in.getInt("is_praise"));
        return countBean;
    }

    public void setPraiseValue(int praiseValue) {
        this.praiseValue = praiseValue;
    }

    public void setHotspotId(long hotspotId) {
        this.hotspotId = hotspotId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int onPacket(PacketBuff buff) {
        buff.putString("user_id", userId);
        buff.putInt("praise_value", praiseValue);
        buff.putLong("hotspot_id", hotspotId);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        return parsePraiseState(buff);
    }
}
