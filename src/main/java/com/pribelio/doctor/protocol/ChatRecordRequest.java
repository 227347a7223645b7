/*
 * Sends one chat record under command 38 and builds a ChatSessionBean from the reply. onPacket
 * writes a fixed set of keys, plus optional ones chosen by recordType and msgType. parseChatRecord
 * combines reply values with this request's own fields, so the setters shape the returned bean as
 * well as the packet. Each entry of the reply's msg_list becomes a full ChatMsg, and entries that
 * fail to parse are skipped.
 */
package com.pribelio.doctor.protocol;

import android.content.Context;

import com.pribelio.common.protocol.InvalidProtocolBufferException;
import com.pribelio.common.protocol.PacketBuff;
import com.pribelio.common.protocol.ProtocolEntity;
import com.pribelio.common.protocol.ProtocolEntityArray;
import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.protocol.bean.ChatMsg;
import com.pribelio.doctor.protocol.bean.ChatSessionBean;

import java.util.ArrayList;

public class ChatRecordRequest extends Request {

    private String userId;
    private long friendId;
    private int msgType;
    private String msgContent;
    private int recordType;
    private long sheetId;
    private String fileName;
    /**
     * Never written to the packet. It only comes back as the session bean's message time in
     * parseChatRecord.
     */
    private long recordTime;
    private String doctorAnalysis;
    private String doctorAdvice;
    private long voiceDuration;
    private String feedbackResource;

    public ChatRecordRequest(Context context) {
        super(context);
        setCmdId(38);
    }

    @Override
    public int onPacket(PacketBuff buff) {
        buff.putString("user_id", userId);
        buff.putLong("friend_id", friendId);
        buff.putInt("msg_type", msgType);
        buff.putString("msg_content", msgContent);
        // A null fileName leaves file_name out of the packet entirely.
        if(fileName != null) {
            // only the path after the ".com/" host part is sent
            if(fileName.indexOf(".com/") != -1){
                // Only the first ".com/" counts, and 5 is its length. If it starts at index 3, the
                // kept text starts at index 8, just past the slash. The field itself is
                // overwritten, so packing the same request again sends the already-trimmed value.
                fileName = fileName.substring(fileName.indexOf(".com/")+5,fileName.length());
            }
            buff.putString("file_name", fileName);
        }
        buff.putInt("record_type", recordType);
        // With recordType 0 no sheet_id is sent, and any other value sends it. With recordType 4
        // and msgType 3, for example, sheet_id, the three doctor feedback keys and voice_duration
        // are all added.
        if(recordType!= 0){
            buff.putLong("sheet_id",sheetId);
        }
        if(recordType == 4){
            buff.putString("doctor_analysis",doctorAnalysis);
            buff.putString("doctor_advice",doctorAdvice);
            buff.putString("feedback_resource",feedbackResource);
        }
        if(msgType == 3){
            buff.putLong("voice_duration",voiceDuration);
        }
        return 0;
    }

    @Override
    public Object parserResponse(PacketBuff buff) {
        return parseChatRecord(buff);
    }

    /**
     * The session bean mixes reply values (msg_id, create_time) with this request's own fields:
     * recordTime (as msgTime), msgType, msgContent, sheetId and friendId are copied from the
     * request.
     */
    public ChatSessionBean parseChatRecord(PacketBuff buff) {
        ChatSessionBean chatSessionBean = new ChatSessionBean();
        chatSessionBean.setMsgId(buff.getLong("msg_id"));
        chatSessionBean.setMsgTime(recordTime);
        chatSessionBean.setCreateTime(buff.getString("create_time"));
        ArrayList<ChatMsg> messages = new ArrayList<ChatMsg>();

        chatSessionBean.setMsgType(msgType);
        chatSessionBean.setMsgContent(msgContent);
        chatSessionBean.setSheetId(sheetId);
        chatSessionBean.setFriendId(friendId);
        // The count is read and discarded. The loop runs over the array's own length.
        buff.getInt("msg_cnt");
        ProtocolEntityArray msgArray = buff.getEntityArray("msg_list");
        int size = msgArray.length();
        for (int i = 0; i < size; i++) {
            try {
                // Entries that throw a RuntimeException are logged and left out, and the remaining
                // messages are still attached.
                ProtocolEntity entity = msgArray.get(i);
                long msgId = entity.getLong("msg_id");
                // These locals shadow the request fields of the same name, so reading an entry
                // never changes what this request holds or what was copied into the session bean
                // above.
                long sheetId = entity.getLong("sheet_id");
                int recordType = entity.getInt("record_type");
                int msgType = entity.getInt("msg_type");
                String msgContent = entity.getString("msg_content");
                String sympList = entity.getString("symp_list");
                String picList = entity.getString("pic_list");
                String startTime = entity.getString("start_time");
                String duration = entity.getString("duration");
                String doctorAnalysis = entity.getString("doctor_analysis");
                String doctorAdvice = entity.getString("doctor_advice");
                int msgDirect = entity.getInt("msg_direct");
                String createTime = entity.getString("create_time");
                long fromId = entity.getLong("from_id");
                long toId = entity.getLong("to_id");
                int recordState = entity.getInt("record_state");
                int contentType = entity.getInt("content_type");
                long recordLastRspTime = entity.getLong("record_last_rsp_time");
                long voiceDuration = entity.getLong("voice_duration");
                String feedbackResource = entity.getString("feedback_resource");
                int isVisiable = entity.getInt("is_visiable");
                int isWithdraw = entity.getInt("is_withdraw");

                // The arguments are positional, so adding or reordering a key means keeping this
                // call in step with the parameter order of the ChatMsg constructor.
                ChatMsg msg = new ChatMsg(msgId, sheetId, recordType, msgType, msgContent, sympList, picList,
                        startTime, duration, doctorAnalysis, doctorAdvice, msgDirect, createTime, fromId, toId,
                        recordState, contentType, recordLastRspTime, voiceDuration, feedbackResource, isVisiable, isWithdraw);
                messages.add(msg);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // The list is attached even when empty, so this method always gives the bean a non-null
        // message list.
        chatSessionBean.setMessages(messages);
        return chatSessionBean;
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

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSheetId(long sheetId) {
        this.sheetId = sheetId;
    }

    public void setDoctorAnalysis(String doctorAnalysis) {
        this.doctorAnalysis = doctorAnalysis;
    }

    public void setVoiceDuration(long voiceDuration) {
        this.voiceDuration = voiceDuration;
    }
    public void setDoctorAdvice(String doctorAdvice) {
        this.doctorAdvice = doctorAdvice;
    }
    public void setFeedbackResource(String feedbackResource) {
        this.feedbackResource = feedbackResource;
    }
}
