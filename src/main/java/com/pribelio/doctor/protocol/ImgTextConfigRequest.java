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

    /**
     * This request sends no fields; the command id alone selects the config.
     */
    @Override
    public int onPacket(PacketBuff pb) {
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pb) {
        return parseConfig(pb);
    }

    //解析返回的数据
    public com.pribelio.doctor.protocol.bean.ConsultStatsBean parseConfig(PacketBuff buff){
        // Response fields are stored into ConsultStatsBean setters whose names do not match the
        // keys, so imgtxt_switch lands in todayCount, imgtxt_num in weekCount, and so on; readers
        // of the bean must use this mapping.
        com.pribelio.doctor.protocol.bean.ConsultStatsBean config=new com.pribelio.doctor.protocol.bean.ConsultStatsBean();
        config.setTodayCount(buff.getInt("imgtxt_switch"));
        config.setWeekCount(buff.getInt("imgtxt_num"));
        config.setMonthCount(buff.getInt("max_count"));
        config.setTotalCount(buff.getInt("today_switch"));
        config.setPendingCount(buff.getInt("conf_max_count"));
        config.setAnsweredCount(buff.getInt("conf_min_count"));
        config.setLastDate(buff.getString("conf_price_list"));
        config.setClosedCount(buff.getInt("seted_count"));
        config.setReplyCount(buff.getInt("seted_price"));
        config.setSummaryText(buff.getString("tip"));

        // the field may be absent from the response; fall back to 3
        if (buff.hasKey("configurable_max_count")) {
            int unreadMax = buff.getInt("configurable_max_count");
            config.setUnreadCount(unreadMax);
        } else {
            config.setUnreadCount(3);
        }
        return config;
    }
}
