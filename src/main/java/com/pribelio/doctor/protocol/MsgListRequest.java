/*
 * Fetches a user's messages relative to a given message id. setUserId, setMsgId and
 * setRequestDirection fill the request, and onPacket sends them with request_direction written
 * before msg_id. parseMsgList returns an EMsgListBean holding a total and a list of EMsgBean.
 * Fields left unset keep their Java defaults, 0 for the numbers and null for the user id.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.EMsgBean;
import com.pribelio.doctor.protocol.bean.EMsgListBean;

import java.util.ArrayList;
import java.util.List;

public class MsgListRequest extends Request {
    private String userId;
    private long msgId;
    private int requestDirection;

    public MsgListRequest(Context context) {
        super(context);
        setCmdId(65);
    }

    @Override
    public int onPacket(PacketBuff pb) {
        pb.putString("user_id", userId);
        pb.putInt("request_direction", requestDirection);
        pb.putLong("msg_id", msgId);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pb) {
        return parseMsgList(pb);
    }

    public EMsgListBean parseMsgList(PacketBuff pb) {
        EMsgListBean msgListBean = new EMsgListBean();
        List<EMsgBean> messages = new ArrayList<>();

        // The total comes from the reply's msg_cnt, not from the array length, so it may differ
        // from the number of messages in this reply.
        int count = pb.getInt("msg_cnt");
        msgListBean.setTotal(count);

        ProtocolEntityArray pea = pb.getEntityArray("msg_list");
        int arrLen = pea.length();
        for (int i = 0; i < arrLen; i++) {
            // A new bean is created for each entry before its fields are read. There is no catch,
            // so an exception on any entry ends the parse and no list is returned.
            EMsgBean emsgBean = new EMsgBean();

            ProtocolEntity pe = pea.get(i);
            long msgId = pe.getLong("msg_id");
            int msgType = pe.getInt("msg_type");
            long commentId = pe.getLong("comment_id");
            String msgContent = pe.getString("msg_content");
            long hotspotId = pe.getLong("hotspot_id");
            long doctorId = pe.getLong("doctor_id");
            String docHeadUrl = pe.getString("doctor_headUrl");
            String docName = pe.getString("doctor_name");
            String docHospital = pe.getString("doctor_hospital");
            String docDepartment = pe.getString("doctor_departmentName");
            String createTime = pe.getString("create_time");

            emsgBean.setMsgId(msgId);
            emsgBean.setMsgType(msgType);
            emsgBean.setCommentId(commentId);
            emsgBean.setMsgContent(msgContent);
            emsgBean.setHotspotId(hotspotId);
            emsgBean.setDoctorId(doctorId);
            emsgBean.setDocHeadUrl(docHeadUrl);
            emsgBean.setDocName(docName);
            emsgBean.setDocHospital(docHospital);
            emsgBean.setDocDepartment(docDepartment);
            emsgBean.setCreateTime(createTime);
            // Each message is stamped with this request's userId, so the field must be set before
            // the response is parsed, not only before sending.
            emsgBean.setUserId(userId);

            messages.add(emsgBean);
        }
        msgListBean.setMessages(messages);
        return msgListBean;
    }

    public void setRequestDirection(int requestDirection) {
        this.requestDirection = requestDirection;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
