/*
 * Sends a user id and message id under command 39 and parses msg_list into ChatMsg objects that
 * carry the fuller record set. That set covers sheet id, record type, symptom and picture lists,
 * start time and duration, doctor analysis and advice, record state, feedback resource, and the
 * visible and withdrawn flags. Entries are read in array order, and each is parsed on its own, so
 * one bad entry costs only itself.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.InvalidProtocolBufferException;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.protocol.bean.ChatMsg;

import java.util.ArrayList;

public class ChatMsgListRequest6 extends Request {
    private String userId;
    private long msgId;

    public ChatMsgListRequest6(Context context) {
        super(context);
        setCmdId(39);
    }

    @Override
    public Object parserResponse(PacketBuff response) {
        return parseList(response);
    }

    public ArrayList<ChatMsg> parseList(PacketBuff response) {
        ArrayList<ChatMsg> list = new ArrayList<ChatMsg>();

        // The count field is read and discarded; the length of msg_list sets the number of
        // iterations.
        response.getInt("msg_cnt");
        ProtocolEntityArray array = response.getEntityArray("msg_list");
        int length = array.length();
        for (int i = 0; i < length; i++) {
            try {
                ProtocolEntity entity = array.get(i);
                long msgId = entity.getLong("msg_id");
                long sheetId = entity.getLong("sheet_id");
                int recordType = entity.getInt("record_type");
                int msgType = entity.getInt("msg_type");
                String msgContent = entity.getString("msg_content");
                String sympList = entity.getString("symp_list");
                String picList = entity.getString("pic_list");
                String startTime = entity.getString("start_time");
                String duration = entity.getString("duration");
                String doc_analysis = entity.getString("doctor_analysis");
                String doc_advice = entity.getString("doctor_advice");
                int msgDrirect = entity.getInt("msg_direct");
                String createTime = entity.getString("create_time");
                long fromId = entity.getLong("from_id");
                long toId = entity.getLong("to_id");
                int recordState = entity.getInt("record_state");
                int contentType = entity.getInt("content_type");
                long recordLastRspTime = entity.getLong("record_last_rsp_time");
                // voice_duration is read as a long here and in IncrementalChatMsgRequest, but as
                // an int in ChatMsgFetchRequest.
                long voiceDuration = entity.getLong("voice_duration");
                String feedbackResource = entity.getString("feedback_resource");
                int is_visiable = (int) entity.getInt("is_visiable");
                int is_withdraw = (int) entity.getInt("is_withdraw");

                // Logs visibility, id, type and withdraw state for every entry at verbose level
                // under the msglog tag, before the object is built.
                LogUtil.verbose("msglog", "获取消息---is_visiable:" + is_visiable + ",,,msgId:" + msgId+",,,msgType:" + msgType+",,,is_withdraw:" + is_withdraw);

                // create_time goes in as the raw string with no parsing. The constructor takes 22
                // positional arguments, several of them of the same type, so swapping two compiles
                // but puts data in the wrong field.
                ChatMsg chatMsg = new ChatMsg(msgId, sheetId, recordType, msgType, msgContent, sympList, picList, startTime, duration, doc_analysis, doc_advice, msgDrirect, createTime, fromId, toId, recordState, contentType, recordLastRspTime, voiceDuration, feedbackResource, is_visiable, is_withdraw);
                list.add(chatMsg);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int onPacket(PacketBuff request) {
        // Unset fields go out as their defaults: a null user_id and a msg_id of 0.
        request.putString("user_id", userId);
        request.putLong("msg_id", msgId);
        return 0;
    }
}
