/*
 * Fetches chat messages for a user. The caller sets a user id and a message id, onPacket writes
 * both into the outgoing packet, and parserResponse turns the reply into a list of ChatMsg objects
 * through parseChatMsgs. Both setters should be called before the packet is built, because
 * onPacket reads the fields at that point. Fields left unset keep their Java defaults, 0 for msgId
 * and null for userId.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.InvalidProtocolBufferException;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ChatMsg;

import java.util.ArrayList;

public class ChatMsgListRequest extends Request {
    private String userId;
    private long msgId;

    public ChatMsgListRequest(Context context) {
        super(context);
        setCmdId(173);
    }

    @Override
    public int onPacket(PacketBuff pb) {
        pb.putString("user_id", userId);
        pb.putLong("msg_id", msgId);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pb) {
        return parseChatMsgs(pb);
    }

    /**
     * Builds one ChatMsg per entry of msg_list and copies five fields onto it. An entry that
     * throws a RuntimeException while being read is logged and left out, so the list can be
     * shorter than the array. An empty array yields an empty list.
     */
    public ArrayList<ChatMsg> parseChatMsgs(PacketBuff pb) {
        ArrayList<ChatMsg> chatList = new ArrayList<>();
        pb.getInt("msg_cnt");

        ProtocolEntityArray pea = pb.getEntityArray("msg_list");
        int len = pea.length();
        for (int i = 0; i < len; i++) {
            try {
                ProtocolEntity pe = pea.get(i);
                long msgId = pe.getLong("msg_id");
                long clientId = pe.getLong("client_id");
                String msg = pe.getString("msg_content");
                int msgDirection = pe.getInt("msg_direct");
                String createTime = pe.getString("create_time");
                ChatMsg chatMsg = new ChatMsg();
                chatMsg.setMsgId(msgId);
                chatMsg.setClientId(clientId);
                chatMsg.setMsgContent(msg);
                chatMsg.setMsgDirect(msgDirection);
                chatMsg.setCreateTime(createTime);
                chatList.add(chatMsg);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return chatList;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
