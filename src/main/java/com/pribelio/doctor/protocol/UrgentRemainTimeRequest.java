/*
 * Reads a user's emergency online and total durations. onPacket sends the user id, and
 * parseRemainTime builds an EmergencyStateBean. As a side effect of parsing, it also records both
 * values through SubsidyRulesDao.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.db.SubsidyRulesDao;
import com.pribelio.doctor.protocol.bean.EmergencyStateBean;

public class UrgentRemainTimeRequest extends Request {
    private String userId;

    public UrgentRemainTimeRequest(Context context) {
        super(context);
        setCmdId(73);
    }

    @Override
    public int onPacket(PacketBuff pb) {
        pb.putString("user_id", userId);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pb) {
        return (parseRemainTime(pb));
    }

    public EmergencyStateBean parseRemainTime(PacketBuff pb) {
        EmergencyStateBean bean = new EmergencyStateBean();
        long onLineTime = pb.getLong("online_duration");
        long totalTime = pb.getLong("total_duration");


        // when onlineTime == 0, make the total time equal to 0, aka 00:00:00
        if(onLineTime == 0){
            totalTime = 0;
        }


        bean.setOnlineDuration(onLineTime);
        bean.setTotalDuration(totalTime);



        // Runs on every parse and uses the app-wide instance, not the request's context. The
        // recorded string ends with both durations after the zeroing above, so an online time of 0
        // and a total of 3600 are recorded as _0_0.
        SubsidyRulesDao.updateRuleTime(BasePribeLioApp.getInstance(),"获取急诊剩余时长及总时长_"+onLineTime+"_"+totalTime);

        return bean;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
