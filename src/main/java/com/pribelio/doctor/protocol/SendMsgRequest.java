/*
 * Sends one chat message to a friend and turns the reply into a ChatRoomBean. onPacket writes the
 * sender, recipient, type, content, optional file name and sheet uuid, plus a voice duration for
 * type 3 only. parseResult then combines the reply's msg_id, create_time and msg_list with the
 * request's own type, content, sheet uuid, friend id and msgTime. The same instance therefore has
 * to build the packet and parse its reply, with the setters called first.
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
import com.pribelio.doctor.protocol.bean.ChatRoomBean;

import java.util.ArrayList;

/**
 * 发送聊天消息。
 */
public class SendMsgRequest extends Request {

    private String userId;
    private long friendId;
    private int msgType;
    private String msgContent;
    private String fileName;
    private long voiceDuration;//录音时长
    private String sheetUuid;
    /**
     * msgTime is never written to the packet; it is only copied into the parsed ChatRoomBean.
     */
    private long msgTime;

    public SendMsgRequest(Context ctx) {
        super(ctx);
        setCmdId(87);
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setVoiceDuration(long voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    public void setSheetUuid(String sheetUuid) {
        this.sheetUuid = sheetUuid;
    }

    @Override
    public int onPacket(PacketBuff pkt) {
        pkt.putString("user_id", userId);
        pkt.putLong("friend_id", friendId);
        pkt.putInt("msg_type", msgType);
        pkt.putString("msg_content", msgContent);
        // A null fileName leaves file_name out of the packet entirely.
        if (fileName != null) {
            // 只保留域名之后的路径部分
            if (fileName.indexOf(".com/") != -1) {
                // Everything up to and including the first ".com/" is dropped: if it starts at
                // index 10, the kept text starts at index 15. The trimmed value replaces the
                // field, so later reads of fileName see the shortened path.
                fileName = fileName.substring(fileName.indexOf(".com/") + 5, fileName.length());
            }
            pkt.putString("file_name", fileName);
        }
        pkt.putString("sheet_uuid", sheetUuid);
        // Only msgType 3 carries voice_duration; for any other type, voiceDuration is not sent
        // even if it was set.
        if (msgType == 3) {
            pkt.putLong("voice_duration", voiceDuration);
        }
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff pkt) {
        ChatRoomBean chatRoomBean = parseResult(pkt);
        return chatRoomBean;
    }

    public ChatRoomBean parseResult(PacketBuff pkt) {
        ChatRoomBean bean = new ChatRoomBean();
        bean.setMsgId(pkt.getLong("msg_id"));
        bean.setMsgTime(msgTime);
        bean.setCreateTime(pkt.getString("create_time"));
        ArrayList<ChatMsg> chatMsgs = new ArrayList<ChatMsg>();
        bean.setMsgType(msgType);
        bean.setMsgContent(msgContent);
        bean.setSheetUuid(sheetUuid);   //设置病单号
        bean.setFriendId(friendId);
        int msgCount = pkt.getInt("msg_cnt");
        ProtocolEntityArray entityArray = pkt.getEntityArray("msg_list");
        int entityCount = entityArray.length();
        ProtocolEntity protocolEntity;
        // Locals in this loop hide the fields of the same names, so each ChatMsg gets the entry's
        // own type, content, sheet uuid and voice duration.
        for (int i = 0; i < entityCount; i++) {
            try {
                protocolEntity = entityArray.get(i);
                long msgId = protocolEntity.getLong("msg_id");
                String sheetUuid = protocolEntity.getString("sheet_uuid");
                int msgType = protocolEntity.getInt("msg_type");
                String msgContent = protocolEntity.getString("msg_content");
                int msgDirect = protocolEntity.getInt("msg_direct");
                String createTime = protocolEntity.getString("create_time");
                long fromId = protocolEntity.getLong("from_id");
                long toId = protocolEntity.getLong("to_id");
                int recordState = protocolEntity.getInt("record_state");
                int contentType = protocolEntity.getInt("content_type");
                long voiceDuration = protocolEntity.getLong("voice_duration");
                int isVisiable=protocolEntity.getInt("is_visiable");
                LogUtil.verbose("dev","cmd=87,发送即时咨询消息---isVisiable:"+isVisiable+",msgId:"+msgId);
                // create_time goes through Tools.parseTimeOrNow and is stored as the string form
                // of its result, not as the raw reply text.
                ChatMsg chatMsg = new ChatMsg(msgId, sheetUuid, msgType, msgContent, msgDirect,
                        String.valueOf(Tools.parseTimeOrNow(createTime)), fromId, toId, recordState, contentType,
                        voiceDuration,isVisiable);
                chatMsgs.add(chatMsg);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        bean.setMessages(chatMsgs);
        return bean;
    }
}
