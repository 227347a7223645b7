/*
 * Sends a praise value for one hotspot under command 59, using the user id, praise value and
 * hotspot id set beforehand through the setters. It returns the server's resulting praise state as
 * a TimedCountBean.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.TimedCountBean;

public class HotspotPraiseRequest extends Request {

    private String userId;
    private int praiseValue;
    private long hotspotId;

    public HotspotPraiseRequest(Context context) {
        super(context);
        setCmdId(59);
    }

    /**
     * The hotspot id is taken from the reply, not from the request field. The new praise count,
     * the latest praising doctor and the is_praise flag are read from the reply as well.
     */
    public TimedCountBean parsePraiseState(PacketBuff in) {
        TimedCountBean countBean = new TimedCountBean();
        countBean.setHotspotId(in.getLong("hotspot_id"));
        countBean.setCount(in.getInt("praise_count"));
        countBean.setPraiseDoctorHeadUrl(in.getString("praise_doctor_headUrl"));
        countBean.setPraiseDoctorId(in.getLong("praise_doctor_id"));
        countBean.setIsPraise(in.getInt("is_praise"));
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
        // praiseValue is sent as whatever int was set; this class doesn't limit it.
        buff.putInt("praise_value", praiseValue);
        buff.putLong("hotspot_id", hotspotId);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        return parsePraiseState(buff);
    }
}
