/*
 * Sends a user id and message id under command 85 and turns the msg_list reply into ChatMsg
 * objects. These are keyed by a sheet_uuid string rather than by a numeric sheet or call id. Each
 * entry is parsed in its own try block, so malformed entries are skipped and the rest keep their
 * array order.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.InvalidProtocolBufferException;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.protocol.bean.ChatMsg;

import java.util.ArrayList;

/**
 * 增量消息拉取
 */
public class IncrementalChatMsgRequest extends Request {

    private String userId;
    private long msgId;

    public IncrementalChatMsgRequest(Context context) {
        super(context);
        setCmdId(85);
    }

    @Override
    public Object parserResponse(PacketBuff response) {
        return parseList(response);
    }

    public ArrayList<ChatMsg> parseList(PacketBuff response) {
        ArrayList<ChatMsg> list = new ArrayList<ChatMsg>();

        // msg_cnt is read and dropped; the length of msg_list drives the loop.
        response.getInt("msg_cnt");
        ProtocolEntityArray array = response.getEntityArray("msg_list");
        int length = array.length();
        for (int i = 0; i < length; i++) {
            try {
                ProtocolEntity entity = array.get(i);
                long msgId = entity.getLong("msg_id");
                String sheetUUID = entity.getString("sheet_uuid");
                int msgType = entity.getInt("msg_type");
                String msgContent = entity.getString("msg_content");
                int msgDrirect = entity.getInt("msg_direct");
                String createTime = entity.getString("create_time");
                long fromId = entity.getLong("from_id");
                long toId = entity.getLong("to_id");
                int record_state = entity.getInt("record_state");
                int content_type = entity.getInt("content_type");
                long voice_duration = entity.getLong("voice_duration");
                int isVisiable = (int) entity.getInt("is_visiable");

                // Logged for every entry before construction; the text names command 85, so these
                // lines can be told apart from the other message fetches under the same msglog
                // tag.
                LogUtil.verbose("msglog", "cmd=85,增量拉消息---isVisiable:" + isVisiable + ",msgId:" + msgId + ",,,,,,msgType:" + msgType);

                // create_time passes through Tools.parseTimeOrNow and is stored as the String form
                // of the result. This 12-argument ChatMsg constructor takes a String sheet uuid in
                // the second slot, unlike the constructors in the other chat requests.
                ChatMsg chatMsg = new ChatMsg(msgId, sheetUUID, msgType, msgContent, msgDrirect, String.valueOf(Tools.parseTimeOrNow(createTime)), fromId, toId, record_state, content_type, voice_duration, isVisiable);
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
        request.putString("user_id", userId);
        request.putLong("msg_id", msgId);
        return 0;
    }
}
