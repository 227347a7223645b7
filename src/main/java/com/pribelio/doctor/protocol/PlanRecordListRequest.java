/*
 * Fetches a user's plan records, sending a last-response time with the query. setUserId and
 * setRecordLastRspTime fill the request and onPacket sends both. parsePlanRecordList builds one
 * RecordPlanDbBean per reply entry inside a PlanRecordListResult.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.InvalidProtocolBufferException;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.db.bean.RecordPlanDbBean;
import com.pribelio.doctor.protocol.bean.PlanRecordListResult;

import java.util.ArrayList;
import java.util.List;

public class PlanRecordListRequest extends Request {
    private String userId;
    private long recordLastRspTime;

    public PlanRecordListRequest(Context context) {
        super(context);
        setCmdId(175);
    }

    @Override
    public int onPacket(PacketBuff pb) {
        pb.putString("user_id", userId);
        pb.putLong("record_last_rsp_time", recordLastRspTime);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pb) {
        return parsePlanRecordList(pb);
    }

    /**
     * Reads nine fields per entry and copies them onto a fresh bean, renaming some on the way:
     * friend_headUrl goes to setFriendHeadImg and location goes to setFriendLocation. Each bean is
     * also given this request's userId, so that field must be set before the reply is parsed.
     */
    public PlanRecordListResult parsePlanRecordList(PacketBuff pb) {
        PlanRecordListResult result = new PlanRecordListResult();
        List<RecordPlanDbBean> list = new ArrayList<>();

        pb.getInt("record_cnt");
        ProtocolEntityArray pea = pb.getEntityArray("record_list");
        int arrLen = pea.length();
        // As in the other list parsers here, the count is the array length, so it includes entries
        // that the catch later drops. Two entries with one failure give a count of 2 and a list of
        // 1.
        result.setRecordCnt(arrLen);

        for (int i = 0; i < arrLen; i++) {
            try {
                ProtocolEntity pe = pea.get(i);
                long clientId = pe.getLong("client_id");
                int planCount = pe.getInt("plan_count");
                int recordSate = pe.getInt("record_state");
                // Each entry carries its own record_last_rsp_time. The parser stores it on the
                // bean and does not update this request's recordLastRspTime field.
                long lastResTime = pe.getLong("record_last_rsp_time");
                String friendName = pe.getString("friend_name");
                String friendHeadUrl = pe.getString("friend_headUrl");
                String location = pe.getString("location");
                String MsgContent = pe.getString("msg_content");
                int msgDirection = pe.getInt("msg_direct");

                RecordPlanDbBean bean = new RecordPlanDbBean();
                bean.setClientId(clientId);
                bean.setPlanCount(planCount);
                bean.setRecordState(recordSate);
                bean.setRecordLastRspTime(lastResTime);
                bean.setFriendName(friendName);
                bean.setFriendHeadImg(friendHeadUrl);
                bean.setFriendLocation(location);
                bean.setMsgContent(MsgContent);
                bean.setMsgDirect(msgDirection);
                bean.setUserId(userId);
                list.add(bean);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        result.setRecordList(list);
        return result;
    }

    public void setRecordLastRspTime(long recordLastRspTime) {
        this.recordLastRspTime = recordLastRspTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
