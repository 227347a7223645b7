package com.pribelio.doctor.chat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.protocol.Request.FailResponseListner;
import com.pribelio.common.protocol.Request.SuccessResponseListner;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.activity.im.ChatPlanActivity;
import com.pribelio.doctor.db.PlanDao;
import com.pribelio.doctor.db.bean.ContactFriendDbBean;
import com.pribelio.doctor.db.bean.RecordPlanDbBean;
import com.pribelio.doctor.protocol.ChatMsgListRequest;
import com.pribelio.doctor.protocol.ChatMsgListRequest4;
import com.pribelio.doctor.protocol.PlanRecordListRequest;
import com.pribelio.doctor.protocol.RecordPlanRequest;
import com.pribelio.doctor.protocol.bean.ChatMsg;
import com.pribelio.doctor.protocol.bean.PlanMsgContentEntity;
import com.pribelio.doctor.protocol.bean.PlanRecordListResult;
import com.pribelio.doctor.utils.MsgContentParser;

import java.util.ArrayList;

/**
 * Chat manager for follow-up plans: plan record and message sync, local storage of received
 * messages, notifications and opening a plan chat.
 */
public class ChatPlanManager extends ContextHolder {

    private static ChatPlanManager instance;

    private PlanCallback callback;

    public static ChatPlanManager getInstance() {
        synchronized (ChatPlanManager.class) {
            if (instance == null) {
                instance = new ChatPlanManager();
                instance.setContext(BasePribeLioApp.getInstance());
            }
            return instance;
        }
    }

    public void setListener(PlanCallback callback) {
        this.callback = callback;
    }

    /**
     * 响应时间晚于 recordLastRspTime 的随访记录，cmd 175
     */
    public void loadPlanRecords(String userId, final long recordLastRspTime, FailResponseListner failListener) {
        PlanRecordListRequest request = new PlanRecordListRequest(mContext);
        request.registerListener(175, new SuccessResponseListner<PlanRecordListResult>() {
            @Override
            public void onSucess(int requestID, PlanRecordListResult result) {
                if (callback != null) {
                    callback.onPlanRecords(result, recordLastRspTime);
                }
            }
        }, failListener);
        request.setUserId(userId);
        request.setRecordLastRspTime(recordLastRspTime);
        request.submit(true);
    }

    /**
     * msgId 之后的所有随访新消息，cmd 173
     */
    public void loadPlanHistory(String userId, final long maxMsgId, FailResponseListner failListener) {
        ChatMsgListRequest request = new ChatMsgListRequest(mContext);
        request.registerListener(173, new SuccessResponseListner<ArrayList<ChatMsg>>() {
            @Override
            public void onSucess(int requestID, ArrayList<ChatMsg> messages) {
                if (callback != null) {
                    callback.onPlanMessagesAt(messages, maxMsgId);
                }
            }
        }, failListener);
        request.setUserId(userId);
        request.setMsgId(maxMsgId);
        request.submit(true);
    }

    /**
     * 某一患者 msgId 之后的随访消息，cmd 174
     */
    public void loadClientMessages(String userId, long clientId, long msgId, FailResponseListner failListener) {
        ChatMsgListRequest4 request = new ChatMsgListRequest4(mContext);
        request.registerListener(174, new SuccessResponseListner<ArrayList<ChatMsg>>() {
            @Override
            public void onSucess(int requestID, ArrayList<ChatMsg> messages) {
                if (callback != null) {
                    callback.onPlanMessages(messages);
                }
            }
        }, failListener);
        request.setUserId(userId);
        request.setClientId(clientId);
        request.setMsgId(msgId);
        request.submit(true);
    }

    /**
     * 保存收到的一条随访消息；随访记录在本地且不是同步中的批量消息时，更新记录的最新消息和未读数
     */
    public synchronized void insertMessage(String userId, ChatMsg chatMsg, boolean mayHavePendingMsgs,
                                           boolean realtime, FailResponseListner failListener) {
        if (chatMsg == null || PlanDao.hasMsgId(mContext, chatMsg.getMsgId(), userId)) {
            return;
        }
        String msgTime = String.valueOf(Tools.parseTimeOrNow(chatMsg.getCreateTime()));
        boolean fromSelf = chatMsg.getMsgDirect() == ChatMsg.DIRECT_DOC_TO_PATIENT;
        long clientId = chatMsg.getClientId();
        PlanDao.insertChatPlanHistory(mContext, chatMsg.getMsgId(), clientId, chatMsg.getMsgDirect(), msgTime,
                chatMsg.getMsgContent(), userId, fromSelf ? 1 : 0, 1, String.valueOf(System.currentTimeMillis()));

        if (!mayHavePendingMsgs && PlanDao.hasPlanRecord(mContext, userId, clientId)) {
            PlanMsgContentEntity.MsgContentEntity content = MsgContentParser.parseMsgContent(chatMsg.getMsgContent());
            int msgType = content != null ? content.getType() : 1;
            PlanDao.updatePlanRecordMsgContent(mContext, clientId, userId, chatMsg.getMsgContent(),
                    summaryOf(content), msgType, chatMsg.getMsgDirect(), 1);
            if (!fromSelf) {
                PlanDao.updateUnReadCount(mContext, clientId, userId, PlanDao.getUnReadCount(mContext, clientId, userId) + 1);
            }
        }
    }

    /**
     * 列表中显示的消息摘要：文字原文，图片为 [图片]，语音为 [语音]
     */
    private static String summaryOf(PlanMsgContentEntity.MsgContentEntity content) {
        if (content == null) {
            return "";
        }
        switch (content.getType()) {
            case 2:
                return "[图片]";
            case 3:
                return "[语音]";
            default:
                return content.getText() == null ? "" : content.getText();
        }
    }

    /**
     * 打开与某一患者的随访聊天：记录在本地时直接打开，否则先从服务端取记录（cmd 176）
     */
    public void openChatPlan(final Context context, String userId, long clientId, final String name) {
        RecordPlanDbBean record = PlanDao.getPlanRecord(context, userId, clientId);
        if (record != null) {
            ChatPlanActivity.start(context, record);
            return;
        }
        RecordPlanRequest request = new RecordPlanRequest(context);
        request.registerListener(176, new SuccessResponseListner<RecordPlanDbBean>() {
            @Override
            public void onSucess(int requestID, RecordPlanDbBean bean) {
                if (bean != null) {
                    if (TextUtils.isEmpty(bean.getFriendName()) && !TextUtils.isEmpty(name)) {
                        bean.setFriendName(name);
                    }
                    ChatPlanActivity.start(context, bean);
                }
            }
        }, null);
        request.setUserId(userId);
        request.setClientId(clientId);
        request.submit();
    }

    /**
     * 随访新消息的通知，点开进入该患者的随访聊天
     */
    public void showPlanNotify(Context context, RecordPlanDbBean record, String friendName, ChatMsg chatMsg,
                               ContactFriendDbBean friend, boolean fetched) {
        record.setFriendName(friendName);
        record.setFriendHeadImg(friend.getFriendHeadImg());
        Intent intent = ChatPlanActivity.buildIntent(context, true, record);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationHelper.getInstance().notifyPlanMessage(intent, friendName, chatMsg);
    }

    public interface PlanCallback {
        void onPlanRecords(PlanRecordListResult result, long recordLastRspTime);

        void onPlanMessages(ArrayList<ChatMsg> messages);

        void onPlanMessagesAt(ArrayList<ChatMsg> messages, long maxMsgId);
    }
}
