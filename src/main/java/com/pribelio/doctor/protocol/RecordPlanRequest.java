/*
 * Fetches the plan record for one client. setUserId and setClientId fill the request and onPacket
 * sends both. parseRecordPlan reads the reply's top-level keys into a single RecordPlanDbBean.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.db.bean.RecordPlanDbBean;

public class RecordPlanRequest extends Request {
    private String userId;
    private long clientId;

    public RecordPlanRequest(Context context) {
        super(context);
        setCmdId(176);
    }

    @Override
    public int onPacket(PacketBuff pb) {
        pb.putString("user_id", userId);
        pb.putLong("client_id", clientId);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pb) {
        return parseRecordPlan(pb);
    }

    public RecordPlanDbBean parseRecordPlan(PacketBuff pb) {
        // This local shadows the clientId field, so the bean gets the client id from the reply,
        // not the one that was sent.
        long clientId = pb.getLong("client_id");
        int planCount = pb.getInt("plan_count");
        int recordState = pb.getInt("record_state");
        long lastResTime = pb.getLong("record_last_rsp_time");
        String friendName = pb.getString("friend_name");
        String friendHeadUrl = pb.getString("friend_headUrl");
        String location = pb.getString("location");
        String msgContent = pb.getString("msg_content");
        int msgDiretion = pb.getInt("msg_direct");
        // Uses the same keys and setters as each entry in PlanRecordListRequest, except that no
        // user id is set on this bean. Callers that need it must set it themselves.
        RecordPlanDbBean bean = new RecordPlanDbBean();
        bean.setClientId(clientId);
        bean.setPlanCount(planCount);
        bean.setRecordState(recordState);
        bean.setRecordLastRspTime(lastResTime);
        bean.setFriendName(friendName);
        bean.setFriendHeadImg(friendHeadUrl);
        bean.setFriendLocation(location);
        bean.setMsgContent(msgContent);
        bean.setMsgDirect(msgDiretion);
        return bean;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
