/*
 * Fetches the image-and-text consultation settings. The request carries no fields, and parseConfig
 * copies the reply's flat keys onto a ConsultStatsBean.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;

/**
 * 组件名称:ImgTextConfigRequest
 */
public class ImgTextConfigRequest extends Request {

    public ImgTextConfigRequest(Context context) {
        super(context);
        setCmdId(111);
    }

    @Override
    public int onPacket(PacketBuff pb) {
        // Nothing is written into the packet, so this request needs no setup before sending.
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pb) {
        return parseConfig(pb);
    }

    //解析返回的数据
    public com.pribelio.doctor.protocol.bean.ConsultStatsBean parseConfig(PacketBuff buff){
        // Each key maps to one setter; seted_count and seted_price go to setSetCount and
        // setSetPrice. Only configurable_max_count is checked with hasKey, so every other key is
        // read unconditionally.
        com.pribelio.doctor.protocol.bean.ConsultStatsBean config=new com.pribelio.doctor.protocol.bean.ConsultStatsBean();
        config.setImgtxtSwitch(buff.getInt("imgtxt_switch"));
        config.setImgtxtNum(buff.getInt("imgtxt_num"));
        config.setMaxCount(buff.getInt("max_count"));
        config.setTodaySwitch(buff.getInt("today_switch"));
        config.setConfMaxCount(buff.getInt("conf_max_count"));
        config.setConfMinCount(buff.getInt("conf_min_count"));
        config.setConfPriceList(buff.getString("conf_price_list"));
        config.setSetCount(buff.getInt("seted_count"));
        config.setSetPrice(buff.getInt("seted_price"));
        config.setTip(buff.getString("tip"));

        // the field may be absent from the response; fall back to 3
        if (buff.hasKey("configurable_max_count")) {
            int unreadMax = buff.getInt("configurable_max_count");
            config.setConfigurableMaxCount(unreadMax);
        } else {
            config.setConfigurableMaxCount(3);
        }
        return config;
    }
}
