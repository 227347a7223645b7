/*
 * Sends a chat message for one client and turns the reply into a ChatHistoryBean. Callers fill the
 * fields through the setters. onPacket writes the user id, client id and content into the outgoing
 * packet. parseResult later combines those same fields with what the reply carries. Because the
 * bean echoes request-side values, the setters must have run before both calls, and the instance
 * that sent the packet must parse its reply.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.InvalidProtocolBufferException;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ChatHistoryBean;
import com.pribelio.doctor.protocol.bean.ChatMsg;

import java.util.ArrayList;

/**
 * @des 发送消息并返回消息列表
 */
public class ChatMsgListRequest5 extends Request {
    private String userId;
    private long clientId;
    private String msgContent;
    private int msgType;
    /**
     * onPacket does not write msgType or lastMsgId; they only travel into the parsed
     * ChatHistoryBean.
     */
    private long lastMsgId;

    public ChatMsgListRequest5(Context c){
        super(c);
        setCmdId(177);
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLastMsgId(long lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    @Override
    public int onPacket(PacketBuff pkt) {
        pkt.putString("user_id",userId);
        pkt.putLong("client_id",clientId);
        pkt.putString("msg_content",msgContent);
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pkt) {
        return parseResult(pkt);
    }

    /**
     * The reply-level msg_id and create_time go onto the bean next to the request's own values,
     * then each msg_list entry becomes one ChatMsg, kept in the same order.
     */
    public ChatHistoryBean parseResult(PacketBuff pkt){
        ChatHistoryBean chatHistoryBean=new ChatHistoryBean();
        chatHistoryBean.setMsgType(msgType);
        chatHistoryBean.setMsgContent(this.msgContent);
        chatHistoryBean.setClientId(clientId);
        chatHistoryBean.setLastMsgId(lastMsgId);
        chatHistoryBean.setMsgId(pkt.getLong("msg_id"));
        chatHistoryBean.setCreateTime(pkt.getString("create_time"));
        ArrayList<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
        int msgCount=pkt.getInt("msg_cnt");
        ProtocolEntityArray entityArray = pkt.getEntityArray("msg_list");
        int entityCount = entityArray.length();
        ProtocolEntity protocolEntity;
        for (int i = 0; i < entityCount; i++) {
            try {
                protocolEntity = entityArray.get(i);
                long msgId=protocolEntity.getLong("msg_id");
                // This local clientId hides the field, so each ChatMsg gets the entry's own
                // client_id, not the one that was sent.
                long clientId=protocolEntity.getLong("client_id");
                String msgContent=protocolEntity.getString("msg_content");
                int msgDirect=protocolEntity.getInt("msg_direct");
                String createTime=protocolEntity.getString("create_time");
                ChatMsg chatMsg=new ChatMsg();
                chatMsg.setMsgId(msgId);
                chatMsg.setClientId(clientId);
                chatMsg.setMsgContent(msgContent);
                chatMsg.setMsgDirect(msgDirect);
                chatMsg.setCreateTime(createTime);
                chatMsgs.add(chatMsg);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        chatHistoryBean.setMessages(chatMsgs);
        return chatHistoryBean;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

}
