/*
 * Sends the quick-consultation requests (record list, incremental messages, per-sheet history,
 * evaluation states, record detail) and hands each success to the single QuickCallback set through
 * setListener, while failures go to the listener each caller passes in. insertQuickMessage stores
 * one received message through QuickChatDao and drops duplicates by message id. It then either
 * updates the stored record's last message and unread count, or fetches the detail of a record not
 * yet stored so that the callback can create it. openQuickChat, the two notification methods and
 * showReceptionDialog turn a record or a status into a chat screen, a notification or a dialog.
 */
package com.pribelio.doctor.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.protocol.Request.FailResponseListner;
import com.pribelio.common.protocol.Request.SuccessResponseListner;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.activity.HomePageActivity;
import com.pribelio.doctor.activity.im.ChatQuickActivity;
import com.pribelio.doctor.db.QuickChatDao;
import com.pribelio.doctor.db.bean.ContactFriendDbBean;
import com.pribelio.doctor.db.bean.RecordQuickDbBean;
import com.pribelio.doctor.protocol.ChatMsgListRequest3;
import com.pribelio.doctor.protocol.IncrementalChatMsgRequest;
import com.pribelio.doctor.protocol.QuickRecordListRequest;
import com.pribelio.doctor.protocol.RecordQuickDetailRequest;
import com.pribelio.doctor.protocol.SheetStateListRequest;
import com.pribelio.doctor.protocol.bean.ChatMsg;
import com.pribelio.doctor.protocol.bean.IdNameListBean;
import com.pribelio.doctor.protocol.bean.QuickRecordListResult;
import com.pribelio.doctor.view.dialog.ReceptionDialog;

import java.util.ArrayList;

/**
 * Chat manager for quick (emergency) consultations: record list and message sync, local storage
 * of received messages, notifications and the reception dialog.
 */
public class ChatQuickManager extends ContextHolder {

    /**
     * Lazily created singleton; only getInstance assigns it.
     */
    private static ChatQuickManager instance;

    /**
     * The one listener that all request successes report to; setListener replaces it, and while it
     * is null, successes are dropped without notice.
     */
    private QuickCallback callback;

    public static ChatQuickManager getInstance() {
        // Locking on the class makes concurrent first calls create a single instance, and
        // setContext runs before any caller can see that instance.
        synchronized (ChatQuickManager.class) {
            if (instance == null) {
                instance = new ChatQuickManager();
                // The application context outlives every activity, so this long-lived singleton
                // keeps no screen alive through mContext.
                instance.setContext(BasePribeLioApp.getInstance());
            }
            return instance;
        }
    }

    public void setListener(QuickCallback callback) {
        this.callback = callback;
    }

    /**
     * 快速问诊单列表（排队、取消、进行中的单据及在线时长），cmd 91
     */
    public void queryQuickRecordList(String userId, FailResponseListner failListener) {
        QuickRecordListRequest request = new QuickRecordListRequest(mContext);
        // The anonymous listener reads the callback field when the response arrives, so the result
        // goes to the callback set at that moment, not the one set when the request was sent.
        request.registerListener(91, new SuccessResponseListner<QuickRecordListResult>() {
            @Override
            public void onSucess(int requestID, QuickRecordListResult result) {
                if (callback != null) {
                    callback.onQuickRecordList(result);
                }
            }
        }, failListener);
        request.setUserId(userId);
        request.submit(true);
    }

    /**
     * msgId 之后的快速问诊新消息，cmd 85
     */
    public void loadQuickRecordInfo(String userId, final long maxMsgId, FailResponseListner failListener) {
        IncrementalChatMsgRequest request = new IncrementalChatMsgRequest(mContext);
        request.registerListener(85, new SuccessResponseListner<ArrayList<ChatMsg>>() {
            // maxMsgId is captured as final and handed back with the messages, so the callback
            // receives the same position that the request was sent with.
            @Override
            public void onSucess(int requestID, ArrayList<ChatMsg> messages) {
                if (callback != null) {
                    callback.onQuickMessagesAt(messages, maxMsgId);
                }
            }
        }, failListener);
        request.setUserId(userId);
        request.setMsgId(maxMsgId);
        request.submit(true);
    }

    /**
     * 某一快速问诊单 msgId 之后的历史消息，cmd 86
     */
    public void loadSheetMessages(String userId, String sheetUuid, long msgId, FailResponseListner failListener) {
        ChatMsgListRequest3 request = new ChatMsgListRequest3(mContext);
        request.registerListener(86, new SuccessResponseListner<ArrayList<ChatMsg>>() {
            @Override
            public void onSucess(int requestID, ArrayList<ChatMsg> messages) {
                if (callback != null) {
                    callback.onQuickMessages(messages);
                }
            }
        }, failListener);
        request.setUserId(userId);
        request.setSheetUuid(sheetUuid);
        request.setMsgId(msgId);
        request.submit(true);
    }

    /**
     * 查询未评价单据的评价状态，sheetUuids 以逗号分隔，cmd 81
     */
    public void queryEvaluateStates(String userId, String sheetUuids, FailResponseListner failListener) {
        SheetStateListRequest request = new SheetStateListRequest(mContext);
        // Evaluation states arrive as an IdNameListBean and go out through onQuickRecordInfo.
        request.registerListener(81, new SuccessResponseListner<IdNameListBean>() {
            @Override
            public void onSucess(int requestID, IdNameListBean result) {
                if (callback != null) {
                    callback.onQuickRecordInfo(result);
                }
            }
        }, failListener);
        request.setUserId(userId);
        request.setSheetUuids(sheetUuids);
        request.submit(true);
    }

    /**
     * 保存收到的一条快速问诊消息。单据已在本地时更新它的最新消息和未读数；
     * 单据不在本地且不是同步中的批量消息时，先取单据详情，由 onQuickRecord 建单据。
     */
    public synchronized void insertQuickMessage(String userId, ChatMsg chatMsg, boolean mayHavePendingMsgs,
                                                boolean realtime, FailResponseListner failListener) {
        // Null messages are ignored before any database access.
        if (chatMsg == null) {
            return;
        }
        // the quick message requests (85, 86) hand the create time over in ms already
        String msgTime = chatMsg.getCreateTime();
        // Outgoing messages (direction 1) are keyed by the recipient, incoming ones by the sender.
        boolean fromSelf = chatMsg.getMsgDirect() == ChatMsg.DIRECT_DOC_TO_PATIENT;
        long clientId = fromSelf ? chatMsg.getToId() : chatMsg.getFromId();

        // Voice length comes from the message; when it is 0, it is measured from the content
        // instead, and a measurement above 1000000 is stored as 0. Non-voice messages always store
        // 0.
        long duration = 0;
        if (chatMsg.getMsgType() == ChatMsg.TYPE_VOICE) {
            duration = chatMsg.getVoiceDuration();
            if (duration == 0) {
                duration = Tools.getAudioDurationMs(chatMsg.getMsgContent());
                if (duration > 1000000L) {
                    duration = 0;
                }
            }
        }

        // Both lookups run before the insert, so isRecordExist describes the record table as it
        // was before this message was added.
        boolean isExisted = QuickChatDao.hasChatMsgId(mContext, chatMsg.getMsgId(), userId);
        boolean isRecordExist = QuickChatDao.existsRecord(mContext, userId, chatMsg.getSheetUuid());
        // A message id this user already has is logged and dropped, so a message delivered twice
        // is stored once and leaves the record unchanged.
        if (isExisted) {
            LogUtil.info("ChatQuickManager", "msgId == " + chatMsg.getMsgId() + " already exist");
            return;
        }
        // fromSelf is written as 1 or 0 into two columns, the sheet uuid ties the row to its
        // record, and the current time in milliseconds is stored as a string.
        QuickChatDao.insertChatHistory(mContext, chatMsg.getMsgId(), "", clientId, userId, fromSelf ? 1 : 0,
                chatMsg.getMsgType(), chatMsg.getMsgContent(), fromSelf ? 1 : 0, msgTime, duration, 1,
                chatMsg.getSheetUuid(), chatMsg.getContentType(), String.valueOf(System.currentTimeMillis()),
                chatMsg.getIsVisiable());

        if (isRecordExist) {
            // During a batch sync (mayHavePendingMsgs), the stored record is left alone; its last
            // message and unread count change only for single messages.
            if (!mayHavePendingMsgs) {
                // The stored unread count rises only for received messages: 2 unread plus an
                // incoming message gives 3, while a message sent by this user keeps it at 2.
                int unReadCount = QuickChatDao.getUnReadCount(mContext, clientId, userId, chatMsg.getSheetUuid());
                if (!fromSelf) {
                    unReadCount++;
                }
                QuickChatDao.updateRecordLastMsg(mContext, chatMsg.getSheetUuid(), clientId, userId,
                        chatMsg.getMsgContent(), msgTime, chatMsg.getMsgType(), fromSelf ? 1 : 0, 1,
                        unReadCount, chatMsg.getContentType());
            }
        } else if (!mayHavePendingMsgs) {
            // A record missing locally gets no detail request during a batch sync; otherwise its
            // detail is fetched, and the record is created in onQuickRecord, not here.
            fetchRecordForMessage(userId, chatMsg, msgTime, failListener);
        }
    }

    /**
     * Requests the detail for the message's sheet; chatMsg and lastMsgTime are captured so that
     * onQuickRecord receives the message that caused the fetch together with its time.
     */
    private void fetchRecordForMessage(String userId, final ChatMsg chatMsg, final String lastMsgTime,
                                       FailResponseListner failListener) {
        RecordQuickDetailRequest request = new RecordQuickDetailRequest(mContext);
        request.registerListener(84, new SuccessResponseListner<RecordQuickDbBean>() {
            @Override
            public void onSucess(int requestID, RecordQuickDbBean record) {
                if (callback != null) {
                    callback.onQuickRecord(record, chatMsg, lastMsgTime);
                }
            }
        }, failListener);
        request.setUserId(userId);
        request.setSheetUuid(chatMsg.getSheetUuid());
        request.submit(true);
    }

    /**
     * 打开快速问诊聊天：单据在本地时直接打开，否则先从服务端取单据
     */
    public void openQuickChat(final Activity activity, long clientId, String userId, String sheetUuid,
                              FailResponseListner failListener) {
        // A stored record opens the chat at once, with no network call.
        RecordQuickDbBean record = QuickChatDao.queryRecord(activity, userId, sheetUuid);
        if (record != null) {
            ChatQuickActivity.start(activity, true, record);
            return;
        }
        RecordQuickDetailRequest request = new RecordQuickDetailRequest(activity);
        request.registerListener(84, new SuccessResponseListner<RecordQuickDbBean>() {
            @Override
            public void onSucess(int requestID, RecordQuickDbBean bean) {
                // A null record, or an activity already finishing when the response arrives, opens
                // nothing.
                if (bean != null && !activity.isFinishing()) {
                    // The create time of a record fetched from the server is converted through
                    // Tools.parseTimeOrNow and stored back as a string; records read from the
                    // database skip this step.
                    bean.setRecordCreateTime(String.valueOf(Tools.parseTimeOrNow(bean.getRecordCreateTime())));
                    ChatQuickActivity.start(activity, true, bean);
                }
            }
        }, failListener);
        request.setUserId(userId);
        request.setSheetUuid(sheetUuid);
        request.submit();
    }

    /**
     * 快速问诊新消息的通知，点开进入该单据的聊天；fetched 表示单据刚从服务端取来
     */
    public void showQuickFreeMsgNotify(Context context, RecordQuickDbBean record, String friendName, ChatMsg chatMsg,
                                       ContactFriendDbBean friend, boolean fetched) {
        // Friend id, name and head image are copied onto the record before it goes into the
        // intent; record and friend are dereferenced, so neither may be null.
        record.setFriendCliendId(friend.getClientId());
        record.setFriendName(friendName);
        record.setFriendHeadImg(friend.getFriendHeadImg());
        // Only records just fetched from the server have their create time converted, the same way
        // openQuickChat does; stored records are passed on as they are.
        if (fetched) {
            record.setRecordCreateTime(String.valueOf(Tools.parseTimeOrNow(record.getRecordCreateTime())));
        }
        Intent intent = ChatQuickActivity.buildIntent(context, true, record);
        // CLEAR_TOP closes the screens above an existing chat screen in the task instead of
        // stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationHelper.getInstance().notifyQuickFreeMessage(intent, friendName, chatMsg);
    }

    /**
     * 有新的即时咨询待接诊的通知，点开回到首页
     */
    public void showReceptionNotification(Context context, String friendName) {
        Intent intent = HomePageActivity.createIntent(context, 0);
        // CLEAR_TOP drops the screens above an existing home page when the notification is tapped.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationHelper.getInstance().notifyRealtimeConsult(intent, friendName);
    }

    /**
     * 在当前页面上弹出接诊对话框：1 新的咨询（extras 带患者与单据），3 用户取消，2、4、5 超时或下线提示
     */
    public void showReceptionDialog(Activity activity, int status, Bundle extras) {
        // A missing or finishing activity has no usable window, so no dialog is shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ReceptionDialog dialog = ReceptionDialog.create(activity);
        // The status picks the dialog variant described above, and extras go to the dialog as
        // given.
        dialog.setDialogType(status);
        dialog.setExtras(extras);
        dialog.show();
    }

    /**
     * Receives the results of this manager's requests, one method per request, each called from
     * that request's success listener.
     */
    public interface QuickCallback {
        void onQuickRecordList(QuickRecordListResult result);

        void onQuickMessages(ArrayList<ChatMsg> messages);

        /**
         * maxMsgId is the position the incremental request started from.
         */
        void onQuickMessagesAt(ArrayList<ChatMsg> messages, long maxMsgId);

        void onQuickRecordInfo(IdNameListBean idNameList);

        /**
         * lastMsgTime is the message's create time as insertQuickMessage read it.
         */
        void onQuickRecord(RecordQuickDbBean record, ChatMsg chatMsg, String lastMsgTime);
    }
}
