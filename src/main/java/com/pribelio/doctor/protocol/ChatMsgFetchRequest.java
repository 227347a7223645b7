/*
 * Sends one msg_id under command 121 and parses the msg_list array of the reply into ChatMsg
 * objects, in array order. Each entry is parsed inside its own try block, so a malformed entry is
 * dropped while the others still reach the list.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.InvalidProtocolBufferException;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.protocol.bean.ChatMsg;

import java.util.ArrayList;

public class ChatMsgFetchRequest extends Request {

    private long msgId;

    public ChatMsgFetchRequest(Context context) {
        super(context);
        setCmdId(121);
    }

    @Override
    public Object parserResponse(PacketBuff response) {
        return parseList(response);
    }

    public ArrayList<ChatMsg> parseList(PacketBuff response) {
        ArrayList<ChatMsg> list = new ArrayList<ChatMsg>();

        // The msg_cnt value is read but not kept; the array's own length drives the loop.
        response.getInt("msg_cnt");
        // This call sits outside the per-entry try, so a failure while fetching the array itself
        // escapes parseList.
        ProtocolEntityArray array = response.getEntityArray("msg_list");
        int length = array.length();
        for (int i = 0; i < length; i++) {
            try {
                ProtocolEntity entity = array.get(i);

                long msgId = entity.getLong("msg_id");
                long callId = entity.getLong("call_id");
                int msgType = entity.getInt("msg_type");
                String msgContent = entity.getString("msg_content");
                int msgDrirect = (int) entity.getInt("msg_direct");
                String createTime = entity.getString("create_time");
                long fromId = entity.getLong("from_id");
                long toId = entity.getLong("to_id");
                int content_type = entity.getInt("content_type");
                int voice_duration = entity.getInt("voice_duration");
                int is_visiable = (int) entity.getInt("is_visiable");

                // Unlike ChatMsgListRequest6, create_time goes through Tools.parseTimeOrNow and is
                // stored as the String form of its result rather than as the raw text; this
                // constructor takes 11 arguments with a call id in the second slot.
                ChatMsg chatMsg = new ChatMsg(msgId, callId, msgType, msgContent, msgDrirect, String.valueOf(Tools.parseTimeOrNow(createTime)), fromId, toId, content_type, voice_duration, is_visiable);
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

    @Override
    public int onPacket(PacketBuff request) {
        request.putLong("msg_id", msgId);
        return 0;
    }
}
