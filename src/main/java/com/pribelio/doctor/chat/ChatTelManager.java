/*
 * Manages telephone-consultation chats through one shared instance that is bound to the
 * application context. It fetches messages, call records and service status from the server and
 * passes the results to a single ChatTelListener. Incoming messages go through saveMessage, which
 * stores each new message once by message id and then updates the per-call summary and unread
 * count via saveChatRecord. The open* methods build an intent for the call chat screen or the home
 * page and hand it to NotificationHelper, while openChatTel fetches the call record first and
 * opens the chat screen itself.
 */
package com.pribelio.doctor.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pribelio.common.protocol.Request;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.activity.im.ChatTelActivity;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.cache.UnreadCountHelper;
import com.pribelio.doctor.config.LabelStyles;
import com.pribelio.doctor.db.TelRecordDao;
import com.pribelio.doctor.db.bean.RecordTelDbBean;
import com.pribelio.doctor.protocol.CallRecordRequest;
import com.pribelio.doctor.protocol.ChatMsgFetchRequest;
import com.pribelio.doctor.protocol.ServiceStatusRequest;
import com.pribelio.doctor.protocol.bean.ChatMsg;
import com.pribelio.doctor.protocol.bean.TelRecordSummary;
import com.pribelio.doctor.utils.MessageCenter;

import java.util.ArrayList;

/**
 * 电话咨询管理类
 *
 */
public class ChatTelManager extends ChatTelBaseManager {

    private static ChatTelManager instance;

    /**
     * Receives the results of fetchChatMessages and fetchCallInfo. There is one listener at a
     * time, and each setListener call replaces it.
     */
    private ChatTelListener telListener;

    public static ChatTelManager getInstance() {

        // Locking on the class makes creation and the setContext call happen once, so concurrent
        // first callers all get one instance that already has its context.
        synchronized (ChatTelManager.class) {
            if (instance == null) {
                instance = new ChatTelManager();
                instance.setContext(DoctorApplication.getInstance2());
            }
            return instance;
        }
    }

    /**
     * 按消息内容类型上报统计
     */
    private void reportContentType(String patientId, ChatMsg chatMsg) {
        if (chatMsg.getMsgDirect() == ChatMsg.DIRECT_DOC_TO_PATIENT) {
            chatMsg.getToId();
        } else {
            chatMsg.getFromId();
        }
        // Only content types 1 and 6 dispatch a fixed MessageCenter event; any other type sends
        // nothing.
        switch (chatMsg.getContentType()) {
            case 1:
                MessageCenter.getInstance().dispatch(20, 500, 1064, null);
                break;
            case 6:
                MessageCenter.getInstance().dispatch(20, 500, 1068, null);
                break;
            default:
                break;
        }
    }

    /**
     * 保存聊天记录
     */
    private void saveChatRecord(String userId, ChatMsg chatMsg, String newTime, int flag) {
        if (chatMsg.getMsgDirect() == ChatMsg.DIRECT_DOC_TO_PATIENT) {
            chatMsg.getToId();
        } else {
            chatMsg.getFromId();
        }

        //当前通话可见时不更新未读数
        if (LabelStyles.isTelChatOpen && LabelStyles.telChatCallId == chatMsg.getCallId()) {
            // While the chat screen for this very call is open, the message is seen at once. So
            // only the call's last-message fields are refreshed, and only when this message is the
            // call's latest; the unread count is left as it is.
            if (TelRecordDao.isLastMsg(mContext, chatMsg.getCallId(), userId, chatMsg.getMsgId()))
                TelRecordDao.updateMsgInfoWithVisible(mContext, chatMsg.getCallId(), userId,
                        chatMsg.getMsgContent(), newTime, chatMsg.getMsgType(), flag, 1,
                        chatMsg.getContentType(), chatMsg.getIsVisiable(), chatMsg.getMsgContent());
        } else {

            // The stored unread count is raised by one for any message not sent from doctor to
            // patient. For example, 2 stored plus an incoming patient message gives 3, while a
            // doctor's own message keeps it at 2.
            int unReadCount = TelRecordDao.getUnReadCount(mContext, userId, chatMsg.getCallId());
            if (chatMsg.getMsgDirect() != ChatMsg.DIRECT_DOC_TO_PATIENT) {
                unReadCount = unReadCount + 1;
            }

            // For the latest message, the summary text, time, type and count are written together.
            // An older message that arrives late only updates the count, so the shown last message
            // stays the newest.
            if (TelRecordDao.isLastMsg(mContext, chatMsg.getCallId(), userId, chatMsg.getMsgId()))
                TelRecordDao.updateMsgInfo(mContext, chatMsg.getCallId(), userId,
                        chatMsg.getMsgContent(), newTime, chatMsg.getMsgType(), flag, 1,
                        chatMsg.getContentType(), unReadCount);
            else
                TelRecordDao.updateUnReadCount(mContext, chatMsg.getCallId(), userId, unReadCount);
            // The same count is also handed to UnreadCountHelper, so the cached value matches the
            // stored one.
            UnreadCountHelper.setUnreadCount(3,
                    unReadCount);
        }
    }

    /**
     * 从服务端获取聊天消息
     *
     * @param msgId
     * @param failResp
     */
    public void fetchChatMessages(long msgId,
                                  Request.FailResponseListner failResp) {

        // Built on the context set in getInstance, so no activity is needed. The fail listener
        // goes to the request unchanged.
        ChatMsgFetchRequest req = new ChatMsgFetchRequest(mContext);
        // Loaded messages go only to telListener; if no listener is set, the result is dropped
        // without notice.
        req.registerListener(121, new Request.SuccessResponseListner() {

            public void handleMessages(int type, ArrayList<ChatMsg> msgs) {
                // telListener is read when the response arrives, not when the request is sent, so
                // a listener set or cleared in between decides who gets the messages.
                if (ChatTelManager.this.telListener != null) {
                    ChatTelManager.this.telListener.onMessagesLoaded(msgs);
                }
            }

            @Override
            public void onSucess(int msgType, Object obj) {
                // The result is cast unchecked; any object other than a ChatMsg list throws
                // ClassCastException here.
                handleMessages(msgType, (ArrayList<ChatMsg>) obj);
            }
        }, failResp);
        req.setMsgId(msgId);
        req.submit(true);
    }

    /**
     * 从服务端获取通话记录并打开通话聊天界面
     *
     * @param failResp
     */
    public void openChatTel(final Activity activity, long callId, final String userId,
                            Request.FailResponseListner failResp) {

        // Uses the passed activity rather than the stored context, because the result opens a
        // screen from that activity.
        CallRecordRequest req = new CallRecordRequest(activity);
        req.registerListener(120, new Request.SuccessResponseListner() {

            public void handleRecord(int type, RecordTelDbBean dbBean) {

                // A null record opens nothing and calls no callback, so the caller gets no signal
                // in that case.
                if (dbBean != null) {
                    int callStatus;
                    // A record already stored locally gets its local state back; a call not yet
                    // stored locally is shown with state 1.
                    RecordTelDbBean localRecord = TelRecordDao.queryRecord(activity, userId, dbBean.getCallId());
                    if (localRecord != null) {
                        callStatus = localRecord.getRecordState();
                    } else {
                        callStatus = 1;
                    }

                    // Overwrites whatever state the fetched record carried, so the screen shows
                    // the locally known state.
                    dbBean.setRecordState(callStatus);

                    ChatTelActivity.openChat(activity, dbBean);
                }

            }

            @Override
            public void onSucess(int msgType, Object obj) {

                handleRecord(msgType, (RecordTelDbBean) obj);

            }
        }, failResp);

        req.setCallId(callId);
        req.submit();
    }

    /**
     * 有通话记录时打开通话聊天界面，否则打开首页，并发出通知
     * @param activity
     * @param tel
     * @param oldClientId
     */
    public void openChat(Context activity, RecordTelDbBean tel, String oldClientId) {
        Intent intent;
        // A missing record falls back to the home page intent. In both cases nothing is started
        // here: the intent is put into a notification for the client id.
        if (tel != null)
            intent = ChatTelActivity.buildIntent(activity, false, tel);
        else
            intent = HomePageActivity.createIntent(activity, 0);
        NotificationHelper.getInstance().notifyMessageFrom(intent, oldClientId);

    }

    /**
     * Makes the same choice of intent as openChat, but the notification is built from the message
     * itself.
     */
    public void openChatWithMsg(Context activity, RecordTelDbBean tel, String oldClientId, ChatMsg msg) {
        Intent intent;
        if (tel != null)
            intent = ChatTelActivity.buildIntent(activity, false, tel);
        else
            intent = HomePageActivity.createIntent(activity, 0);
        NotificationHelper.getInstance().notifyPhoneConsultMessage(intent, oldClientId, msg);
    }

    public void openHomePage(Context activity, String oldClientId) {
        Intent intent = HomePageActivity.createIntent(activity, 0);
        NotificationHelper.getInstance().notifyMessageFrom(intent, oldClientId);
    }

    /**
     * 根据callId查询本地通话记录并打开
     * @param context
     * @param myId
     * @param callId
     * @param oldClientId
     */
    public void openChatByCall(Context context, String myId, long callId, String oldClientId) {
        // Looks the record up by user id and call id only. When none is found, openChat falls back
        // to the home page.
        RecordTelDbBean record = TelRecordDao.queryRecord(context, myId, callId);
        openChat(context, record, oldClientId);
    }

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setListener(ChatTelListener listener) {
        // Sets telListener, used by the fetch callbacks. It does not touch the inherited event
        // listener.
        this.telListener = listener;
    }

    /**
     * 从服务端获取通话相关信息
     *
     * @param userId
     * @param failResp
     */
    public void fetchCallInfo(String userId, Request.FailResponseListner failResp) {
        ServiceStatusRequest req = new ServiceStatusRequest(mContext);
        req.registerListener(101, new Request.SuccessResponseListner() {

            public void handleCallInfo(int type, TelRecordSummary summary) {
                if (ChatTelManager.this.telListener != null) {
                    ChatTelManager.this.telListener.onCallInfoLoaded(summary);
                }
            }

            @Override
            public void onSucess(int msgType, Object obj) {
                handleCallInfo(msgType, (TelRecordSummary) obj);

            }
        }, failResp);
        req.setUserId(userId);
        req.submit(true);
    }

    /**
     * 插入一条聊天记录
     *
     * @param userId
     * @param chatMsg
     */
    public synchronized void saveMessage(String userId, ChatMsg chatMsg, boolean isNeedDeduped) {

        // A null message is ignored silently. Synchronizing on the instance keeps two concurrent
        // saves of one message from both passing the existence check and inserting twice.
        if (chatMsg != null) {
            // The local save time, stored with the inserted history row. The call summary uses the
            // message's create time instead.
            String newTime = String.valueOf(System.currentTimeMillis());
            long msgClientId;
            int flag = 0;
            int temFlag = 0;
            // A doctor-to-patient message takes the recipient as client id and sets both flags to
            // 1. Any other direction takes the sender and keeps both flags at 0.
            if (chatMsg.getMsgDirect() == ChatMsg.DIRECT_DOC_TO_PATIENT) {
                msgClientId = chatMsg.getToId();
                flag = 1;
                temFlag = 1;
            } else {
                msgClientId = chatMsg.getFromId();
            }
            long voiceDuration = 0;
            // Duration is in milliseconds. A non-zero value from the message is used as is;
            // otherwise it is measured from the content, and a measured value above 1000000, such
            // as 1200000, is reset to 0. Non-voice messages store 0.
            if (chatMsg.getMsgType() == ChatMsg.TYPE_VOICE) {
                if (chatMsg.getVoiceDuration() == 0) {
                    voiceDuration = Tools.getAudioDurationMs(chatMsg.getMsgContent());
                    if (voiceDuration > 1000000) {
                        voiceDuration = 0;
                    }
                } else {
                    voiceDuration = chatMsg.getVoiceDuration();
                }
            }

            // Both checks run before the insert, so isExistCallId tells whether the call record
            // existed before this message.
            boolean isExistContent = TelRecordDao.hasMsgId(mContext, chatMsg.getMsgId(), userId);
            boolean isExistCallId = TelRecordDao.hasRecord(mContext, userId, chatMsg.getCallId());

            // 消息已存在时不再插入
            if (!isExistContent) {
                LogUtil.info("IMChatTelManager","******************msgId == " + chatMsg.getMsgId()
                        + " no exist !");
                TelRecordDao.insertChatTelHistory(mContext, chatMsg.getCallId(), chatMsg.getMsgId(),
                        msgClientId, userId, flag,
                        chatMsg.getMsgType(),
                        chatMsg.getMsgContent(), temFlag, chatMsg.getCreateTime(), voiceDuration, 1, chatMsg.getContentType(), newTime, chatMsg.getIsVisiable());
                reportContentType(userId, chatMsg);
            } else {
                LogUtil.info("IMChatTelManager","******************msgId == " + chatMsg.getMsgId()
                        + " already exist ! ,clientId = " + msgClientId);
            }

            //通话相关，尝试更新
            if (isExistContent) {

                // A repeated message only refreshes the summary content, and only when it is the
                // call's latest. The unread count is left alone, so a redelivered message is not
                // counted twice.
                if (TelRecordDao.isLastMsg(mContext, chatMsg.getCallId(), userId, chatMsg.getMsgId())) {
                    TelRecordDao.updateMsgContent(mContext, chatMsg.getCallId(), userId, 1,
                            chatMsg.getMsgContent(), chatMsg.getMsgType(), chatMsg.getContentType());
                }

            } else {
                // A new message updates the call summary and unread count only when the call
                // record already exists. Otherwise only the history row is written.
                if (isExistCallId) {
                    saveChatRecord(userId, chatMsg, chatMsg.getCreateTime(), flag);
                }

            }

        }

    }

    public interface ChatTelListener {
        void onCallInfoLoaded(TelRecordSummary summary);

        void onMessagesLoaded(ArrayList<ChatMsg> msgs);
    }

}
