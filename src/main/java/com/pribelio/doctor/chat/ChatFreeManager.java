/*
 * Manages text and media chat for free consultations from one shared instance created by
 * getInstance and bound to the application context. Outgoing messages are first written locally by
 * insertLocalMessage and then sent by sendMessage with the same timestamp, so a later failure can
 * be matched to its row. Incoming messages go through insertMessage, which stores new ones, hands
 * them to notifyNewMessage and saveReceivedMessage, and fetches the record detail from the server
 * when no local record exists. Server results reach the UI through the single ChatCallback set by
 * setCallback. Upload and send events, including failures, go to the inherited listener.
 */
package com.pribelio.doctor.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.protocol.Request.FailResponseListner;
import com.pribelio.common.protocol.Request.SuccessResponseListner;
import com.pribelio.common.util.LogUtil;
import com.pribelio.common.util.Tools;
import com.pribelio.doctor.activity.im.ChatFreeActivity;
import com.pribelio.doctor.cache.UnreadCountHelper;
import com.pribelio.doctor.config.LabelStyles;
import com.pribelio.doctor.db.RecordChatDao;
import com.pribelio.doctor.db.bean.ChatHistoryDbBean;
import com.pribelio.doctor.db.bean.ContactFriendDbBean;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.download.FileUploader;
import com.pribelio.doctor.protocol.ChatMsgListRequest6;
import com.pribelio.doctor.protocol.ChatMsgListRequest2;
import com.pribelio.doctor.protocol.ChatRecordRequest;
import com.pribelio.doctor.protocol.FileUploadRequest;
import com.pribelio.doctor.protocol.RecordDetailRequest;
import com.pribelio.doctor.protocol.RecordListRequest;
import com.pribelio.doctor.protocol.bean.ChatMsg;
import com.pribelio.doctor.protocol.bean.ChatSessionBean;
import com.pribelio.doctor.protocol.bean.RecordListResult;
import com.pribelio.doctor.utils.MessageCenter;

import java.util.ArrayList;

/**
 * Chat manager for free (text) consultations.
 * Handles message sending, receiving, history loading, and media upload.
 */
public class ChatFreeManager extends ChatTelBaseManager {

    /**
     * Single receiver for the results of the record-detail, record-list and message-list requests.
     * It is replaced by each setCallback call, and while it is null those results are dropped.
     */
    private ChatCallback callback;

    /**
     * Shared instance, created lazily under the class lock in getInstance.
     */
    private static ChatFreeManager instance;

    // Upload listener for image and voice messages
    private FileUploader.UploadListener sendListener = new FileUploader.UploadListener() {
        // Shared by sendImage and sendVoice, which create their uploaders with types 2 and 3, so
        // both upload paths end here.
        @Override
        public void onUploadComplete(String userId, String msgStr, String filePath, boolean success,
                                     long msgId, long localMsgId, long sheetId, int msgType, long toWho) {
            // The message type picks the listener event. Type 2 (image) updates the message and
            // type 3 (voice) adds it. Any other type produces no event.
            switch (msgType) {
                case 2:
                    if (listener != null) {
                        listener.onMessageUpdated(userId, msgStr, filePath, success, msgId, msgType, toWho, localMsgId, sheetId);
                    }
                    break;
                case 3:
                    if (listener != null) {
                        listener.onMessageAdded(userId, msgStr, filePath, success, msgId, msgType, toWho, localMsgId, sheetId);
                    }
                    break;
            }
        }
    };

    /**
     * Locks on the class object so that concurrent first calls create only one instance. The
     * instance gets the application context, not an activity, so it can outlive any screen.
     */
    public static ChatFreeManager getInstance() {
        synchronized (ChatFreeManager.class) {
            if (instance == null) {
                instance = new ChatFreeManager();
                instance.setContext(BasePribeLioApp.getInstance());
            }
            return instance;
        }
    }

    /**
     * Notify background operation for new messages that need special handling.
     */
    private void notifyNewMessage(String userId, ChatMsg chatMsg) {
        // The friend is the receiver of a doctor-to-patient message and the sender of any other
        // message.
        long friendClientId = chatMsg.getMsgDirect() == ChatMsg.DIRECT_DOC_TO_PATIENT ? chatMsg.getToId() : chatMsg.getFromId();

        // Content types that are not listed here trigger no action.
        switch (chatMsg.getContentType()) {
            case 3:
            case 5:
            case 6:
            case 13:
                // These content types close the local record. When the record's free chat is open
                // on screen, a delayed 1008 message is also posted.
                RecordChatDao.markRecordClosed(mContext, friendClientId, userId, chatMsg.getSheetId());
                if (LabelStyles.isFreeChatOpen && LabelStyles.freeChatFriendClientId == friendClientId && LabelStyles.freeChatSheetId == chatMsg.getSheetId()) {
                    MessageCenter.getInstance().dispatch(1, 500, 1008, null);
                }
                break;
            // Types 7 and 12 dispatch 1039 and type 9 dispatches 1052. These dispatches do not
            // depend on which chat is open.
            case 7:
            case 12:
                MessageCenter.getInstance().dispatch(1, 500, 1039, null);
                break;
            case 9:
                MessageCenter.getInstance().dispatch(1, 500, 1052, null);
                break;
        }
    }

    /**
     * Update the consultation record for a received message, including its unread count.
     */
    private void saveReceivedMessage(String userId, ChatMsg chatMsg, long timestamp, int operatorWho) {
        // Uses the same friend id rule as notifyNewMessage, so both methods address the same
        // record row.
        long friendClientId = chatMsg.getMsgDirect() == ChatMsg.DIRECT_DOC_TO_PATIENT ? chatMsg.getToId() : chatMsg.getFromId();

        // While this exact chat is open on screen, matched on both id and sheet, only the
        // withdraw state of the matching row changes. The unread count and red point are left
        // untouched.
        if (LabelStyles.isFreeChatOpen && LabelStyles.freeChatFriendClientId == friendClientId && LabelStyles.freeChatSheetId == chatMsg.getSheetId()) {
            if (RecordChatDao.hasMatchingMsgId(mContext, chatMsg.getSheetId(), friendClientId, userId, chatMsg.getMsgId())) {
                RecordChatDao.updateWithdrawState(chatMsg.getIsWithDraw(), mContext, chatMsg.getSheetId(),
                        friendClientId, userId, chatMsg.getMsgContent(), String.valueOf(timestamp),
                        chatMsg.getMsgType(), operatorWho, 1, chatMsg.getContentType());
            }
        } else {
            // For these content types only an existing row whose message id matches is updated,
            // and the unread count is left alone. A message that does not match changes nothing.
            if (chatMsg.getContentType() == 5
                    || chatMsg.getContentType() == 6
                    || chatMsg.getContentType() == 7
                    || chatMsg.getContentType() == 12
                    || chatMsg.getContentType() == 101
                    || chatMsg.getContentType() == 13) {
                if (RecordChatDao.hasMatchingMsgId(mContext, chatMsg.getSheetId(), friendClientId, userId, chatMsg.getMsgId())) {
                    RecordChatDao.updateWithdrawState(chatMsg.getIsWithDraw(), mContext, chatMsg.getSheetId(),
                            friendClientId, userId, chatMsg.getMsgContent(), String.valueOf(timestamp),
                            chatMsg.getMsgType(), operatorWho, 1, chatMsg.getContentType());
                    LogUtil.verbose("xu", "红点标记位置IsVisiable()----" + chatMsg.getIsVisiable());
                    // The red point is set for any visibility value other than 1, so it is set for
                    // 0 and for any unknown value.
                    if (chatMsg.getIsVisiable() != 1) {
                        RecordChatDao.updateRedPoint(mContext, chatMsg.getSheetId(), friendClientId, userId, 1);
                    }
                }
            } else {
                // The count is read and incremented first. If the stored count is 4, unreadCount
                // is 5.
                int unreadCount = RecordChatDao.getUnReadCount(mContext, friendClientId, userId, chatMsg.getSheetId()) + 1;
                LogUtil.debug("xu", "response.getSheetId() = " + chatMsg.getSheetId() + ",unreadCount = " + unreadCount);
                // When the row already holds this message id, the row is rewritten with
                // unreadCount - 1, which is the stored value, so a message that was already
                // counted is not counted twice. Otherwise the incremented count is stored. With
                // the example above, the row keeps 4 in the first case and gets 5 in the second.
                if (RecordChatDao.hasMatchingMsgId(mContext, chatMsg.getSheetId(), friendClientId, userId, chatMsg.getMsgId())) {
                    LogUtil.verbose("xu", "最新消息");
                    RecordChatDao.updateChatData(mContext, chatMsg.getSheetId(), friendClientId, userId, chatMsg.getMsgContent(),
                            String.valueOf(timestamp), chatMsg.getMsgType(), operatorWho, 1,
                            unreadCount - 1, chatMsg.getContentType(), chatMsg.getIsWithDraw());
                } else {
                    LogUtil.verbose("xu", "不是最新消息");
                    RecordChatDao.updateUnReadCount(mContext, chatMsg.getSheetId(), friendClientId, userId, unreadCount);
                }
                // Runs in both branches, so the helper receives the incremented value, 5 in the
                // example, even when the row kept 4.
                UnreadCountHelper.setUnreadCount(2, unreadCount);
            }
        }
    }

    /**
     * Send a text or media message to the server.
     */
    public long sendMessage(String userId, int msgType, String content, String roomNumber,
                                    long timestamp, long duration, long sheetId, long recordId,
                                    SuccessResponseListner<ChatSessionBean> successListener) {
        LogUtil.debug("IMChatFreeManager", "发送消息到服务器");
        // A timestamp of 0 means the caller has no local row time, so the current time is used.
        if (timestamp == 0) {
            timestamp = System.currentTimeMillis();
        }

        ChatRecordRequest request = new ChatRecordRequest(mContext);
        // The failure listener keeps this timestamp so that a failed send can be reported against
        // the local row written with the same time.
        request.registerListener(38, successListener, new CallbackFailListener(timestamp));

        // The sheetId parameter is set as the friend id, and recordId is set as the request's
        // sheet id.
        request.setFriendId(sheetId);
        request.setUserId(userId);
        request.setMsgContent(content);
        request.setMsgType(msgType);

        // A recordId of 0 gives record type 0, and any other value gives record type 3.
        // insertLocalMessage uses the same rule.
        int recordType = recordId == 0 ? 0 : 3;
        request.setSheetId(recordId);
        request.setRecordType(recordType);

        // Type 1 sends no file name. Every other type sends roomNumber as the file name, and voice
        // (type 3) also sends its duration.
        if (msgType != 1) {
            request.setFileName(roomNumber);
            if (msgType == 3) {
                request.setVoiceDuration(duration);
            }
        }

        request.setRecordTime(timestamp);
        request.submit();

        // Returns the timestamp that was actually used, which is the current time when 0 was
        // passed in.
        return timestamp;
    }

    /**
     * Open/resume consultation chat record.
     */
    public void openChatRecord(final Activity activity, long operatorWho, final String userId,
                               final long sheetId, FailResponseListner listener) {
        // A locally stored record opens the chat without a network call. If the record check
        // passes but the load returns null, nothing opens.
        if (RecordChatDao.hasRecord(activity, userId, sheetId)) {
            RecordDbBean todoBean = RecordChatDao.getRecord(activity, userId, sheetId);
            if (todoBean != null) {
                ChatFreeActivity.startChat(activity, true, false, todoBean);
            }
        } else {
            // With no local record, the chat opens only after the server request succeeds.
            // Failures go to the caller's listener.
            fetchRecord(activity, sheetId, userId, listener);
        }
    }

    /**
     * Fetch full record detail from server.
     */
    public void fetchRecord(final Activity activity, final long sheetId, final String userId,
                                    FailResponseListner listener) {
        RecordDetailRequest request = new RecordDetailRequest(activity);
        // Operation id 45 is shared with fetchRecordForMessage, which also uses
        // RecordDetailRequest.
        request.registerListener(45, new SuccessResponseListner<RecordDbBean>() {
            @Override
            public void onSucess(int opId, RecordDbBean bean) {
                onRecordLoaded(opId, bean);
            }

            private void onRecordLoaded(int opId, RecordDbBean bean) {
                if (bean != null) {
                    String createTime = bean.getRecordCreateTime();
                    // Replaces the server's creation time with the value that Tools.parseTimeOrNow
                    // returns, written back as a string.
                    createTime = String.valueOf(Tools.parseTimeOrNow(createTime));
                    bean.setRecordCreateTime(createTime);
                    ChatFreeActivity.startChat(activity, true, false, bean);
                }
            }
        }, listener);

        request.setUserId(userId);
        request.setSheetId(sheetId);
        request.submit();
    }

    public void openChatWithFriend(Context context, RecordDbBean todoBean, String userId,
                                          ChatMsg chatMsg, ContactFriendDbBean friendInfo, boolean flag) {
        // Copies the friend's client id and head image into the record, and takes the sheet id
        // from the message, before the record is put in the intent.
        todoBean.setFriendCliendId(friendInfo.getClientId());
        todoBean.setFriendName(userId);
        todoBean.setFriendHeadImg(friendInfo.getFriendHeadImg());
        todoBean.setSheetId(chatMsg.getSheetId());
        // The creation time is normalized only when flag is set. Otherwise the stored string is
        // used as it is.
        if (flag) {
            String createTime = todoBean.getRecordCreateTime();
            createTime = String.valueOf(Tools.parseTimeOrNow(createTime));
            todoBean.setRecordCreateTime(createTime);
        }
        Intent intent = ChatFreeActivity.buildChatIntent(context, false, false, todoBean);
        // FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an existing ChatFreeActivity in the task and
        // clear the activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationHelper.getInstance().notifyChatMessage(intent, userId, chatMsg);
    }

    public void openChatFromRecord(Context context, String friendName, RecordDbBean record) {
        record.setFriendName(friendName);
        String createTime = record.getRecordCreateTime();
        createTime = String.valueOf(Tools.parseTimeOrNow(createTime));
        record.setRecordCreateTime(createTime);

        // Builds the same kind of intent as openChatWithFriend, but hands it to the consult-record
        // notification with only the friend name.
        Intent intent = ChatFreeActivity.buildChatIntent(context, false, false, record);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationHelper.getInstance().notifyConsultRecord(intent, friendName);
    }

    /**
     * Upload and send an image message.
     */
    public void sendImage(Bitmap bitmap, long sheetId, long recordId, long localMsgId) {
        // Type 2 makes completion reach the image case of sendListener. The uploader is given 0
        // where sendVoice passes a user id.
        FileUploader fileUploader = new FileUploader(mContext, 2, sendListener, sheetId, 0);
        fileUploader.uploadBitmap(bitmap, recordId, localMsgId, FileUploadRequest.TYPE_IMAGE);
    }

    /**
     * Replaces any earlier callback. Results of requests that are still running go to the new one.
     */
    public void setCallback(ChatCallback callback) {
        this.callback = callback;
    }

    /**
     * Upload and send a voice message.
     */
    public void sendVoice(String filePath, long sheetId, long userId, long localMsgId, long recordId) {
        // Type 3 makes completion reach the voice case of sendListener, which reports the message
        // as added.
        FileUploader fileUploader = new FileUploader(mContext, 3, sendListener, sheetId, userId);
        fileUploader.uploadFile(filePath, localMsgId, recordId, FileUploadRequest.TYPE_VOICE);
    }

    /**
     * Load chat messages of a record from server.
     */
    public void loadChatMessages(String userId, long sheetId, long lastMsgId, FailResponseListner failListener) {
        ChatMsgListRequest2 request = new ChatMsgListRequest2(mContext);
        // Operation id 154. The result list goes unchanged to callback.onMessages.
        request.registerListener(154, new SuccessResponseListner<ArrayList<ChatMsg>>() {
            @Override
            public void onSucess(int opId, ArrayList<ChatMsg> result) {
                onMessagesLoaded(opId, result);
            }

            private void onMessagesLoaded(int opId, ArrayList<ChatMsg> messages) {
                if (callback != null) {
                    callback.onMessages(messages);
                }
            }
        }, failListener);

        request.setUserId(userId);
        // lastMsgId is sent as the request's message id, next to the user and sheet ids.
        request.setMsgId(lastMsgId);
        request.setSheetId(sheetId);
        request.submit(true);
    }

    /**
     * Load history chat messages from server.
     */
    public void loadHistory(String userId, final long sheetId, FailResponseListner failListener) {
        ChatMsgListRequest6 request = new ChatMsgListRequest6(mContext);
        // Operation id 39 separates this history request from the message list request with id
        // 154.
        request.registerListener(39, new SuccessResponseListner<ArrayList<ChatMsg>>() {
            @Override
            public void onSucess(int opId, ArrayList<ChatMsg> result) {
                onMessagesLoaded(opId, result);
            }

            private void onMessagesLoaded(int opId, ArrayList<ChatMsg> messages) {
                if (callback != null) {
                    // Passes the sheetId captured at call time along with the list, so the
                    // receiver knows which record the list was requested for.
                    callback.onMessagesWithId(messages, sheetId);
                }
            }
        }, failListener);

        // The sheetId argument is set as the request's message id, and no sheet id is set.
        request.setMsgId(sheetId);
        request.setUserId(userId);
        request.submit(true);
    }

    /**
     * Fetch consultation record detail linked to a chat message.
     */
    public void fetchRecordForMessage(String operatorId, final ChatMsg chatMsg, final long timestamp,
                                      FailResponseListner failListener) {
        RecordDetailRequest request = new RecordDetailRequest(mContext);
        // On success the record goes to the callback together with the message and timestamp that
        // caused the request, so the receiver can continue handling that message.
        request.registerListener(45, new SuccessResponseListner<RecordDbBean>() {
            @Override
            public void onSucess(int opId, RecordDbBean result) {
                onRecordLoaded(opId, result);
            }

            private void onRecordLoaded(int opId, RecordDbBean record) {
                if (callback != null) {
                    callback.onRecordOpened(record, chatMsg, timestamp);
                }
            }
        }, failListener);

        request.setUserId(operatorId);
        // The sheet id comes from the message, so the detail fetched is for the record the message
        // belongs to.
        request.setSheetId(chatMsg.getSheetId());
        request.submit(true);
    }

    /**
     * Insert a received message to local DB, trigger notification, fetch detail if needed.
     */
    public synchronized void insertMessage(String userId, ChatMsg chatMsg, boolean isSyncLoading,
                                           boolean isHistory, FailResponseListner failListener) {
        // A null message is only logged. Nothing is written and no request is made.
        if (chatMsg == null) {
            LogUtil.info("IMChatFreeManager", "response == null");
        } else {
            LogUtil.debug("xu", "insertMessage thread id  = " + Thread.currentThread().getId()
                    + ",response.getMaxid = " + chatMsg.getMsgId()
                    + ",response.getMsgContent = " + chatMsg.getMsgContent()
                    + ",,,," + chatMsg.getIsVisiable());
            String localTime = String.valueOf(System.currentTimeMillis());
            // Uses the message's creation time, or the current time if Tools.parseTimeOrNow falls
            // back to it. This value is stored as the row time and passed on to
            // saveReceivedMessage and fetchRecordForMessage.
            long timestamp = Tools.parseTimeOrNow(chatMsg.getCreateTime());

            int msgDirect = 0;
            int displaySide = 0;
            long friendClientId;

            // Doctor-to-patient messages get direction 1 and display side 1, with the receiver as
            // the friend. All other messages keep 0 for both, with the sender as the friend.
            if (chatMsg.getMsgDirect() == ChatMsg.DIRECT_DOC_TO_PATIENT) {
                msgDirect = 1;
                displaySide = 1;
                friendClientId = chatMsg.getToId();
            } else {
                friendClientId = chatMsg.getFromId();
            }
            LogUtil.info("IMChatFreeManager", "insertMessage fromWho == " + msgDirect);

            long duration = 0;
            if (chatMsg.getMsgType() == ChatMsg.TYPE_VOICE) {
                duration = chatMsg.getVoiceDuration();
                LogUtil.info("IMChatFreeManager", "insertMessage voiceDuration == " + duration);
                // A voice message that arrives with duration 0 has its duration measured from its
                // content through Tools.getAudioDurationMs.
                if (duration == 0) {
                    duration = Tools.getAudioDurationMs(chatMsg.getMsgContent());
                    // A measured value above 1,000,000 ms, about 16.7 minutes, is stored as 0
                    // instead.
                    if (duration > 1000000L) {
                        duration = 0;
                    }
                    LogUtil.info("IMChatFreeManager", "insertMessage voiceDuration 做版本兼容 == " + duration);
                }
            }

            // Both checks run before any write, so the branches below depend on the state the
            // database had when the message arrived.
            boolean isExisted = RecordChatDao.containsMsgId(mContext, chatMsg.getMsgId(), userId);
            boolean isRecordExit = RecordChatDao.hasRecord(mContext, userId, chatMsg.getSheetId());

            // Duplicates are detected by message id for this user. Only a first arrival is
            // inserted and passed to notifyNewMessage, so a replayed message does not repeat
            // record closing or dispatches.
            if (!isExisted) {
                LogUtil.info("IMChatFreeManager", "******************msgId == " + chatMsg.getMsgId() + " no exist !");
                RecordChatDao.insertChatHistory(mContext, chatMsg.getMsgId(), "", friendClientId, userId,
                        displaySide, chatMsg.getMsgType(), chatMsg.getMsgContent(), msgDirect,
                        String.valueOf(timestamp), duration, 1, chatMsg.getSheetId(),
                        chatMsg.getRecordType(), "", "", chatMsg.getContentType(), localTime,
                        chatMsg.getIsVisiable(), chatMsg.getIsWithDraw());
                notifyNewMessage(userId, chatMsg);
            } else {
                LogUtil.info("xu", "******************msgId == " + chatMsg.getMsgId() + " already exist ! ,clientId = " + friendClientId);
            }

            if (!isExisted) {
                // The record row and unread count are updated only for a new message whose record
                // exists locally and that is not history. History loading therefore adds rows
                // without raising unread counts.
                if (isRecordExit && !isHistory) {
                    LogUtil.verbose("xu", "不存在--");
                    saveReceivedMessage(userId, chatMsg, timestamp, displaySide);
                }
            } else {
                LogUtil.warn("xu", "response.getSheetId() = " + chatMsg.getSheetId()
                        + ",收到同一条重复的消息,或问题单不存在 isRecordExit = " + isRecordExit
                        + ",或阻塞消息 isBlockMsg ＝ " + isHistory);
                // For a duplicate, only the record row already showing this message id gets its
                // visibility and content refreshed.
                if (RecordChatDao.hasMatchingMsgId(mContext, chatMsg.getSheetId(), friendClientId, userId, chatMsg.getMsgId())) {
                    RecordChatDao.updateVisibleAndContent(mContext, chatMsg.getSheetId(), friendClientId, userId,
                            1, chatMsg.getMsgContent(), chatMsg.getMsgType(),
                            chatMsg.getContentType(), chatMsg.getIsVisiable(), chatMsg.getMsgContent());
                }
            }

            // Runs whether the message was new or a duplicate. A record that is missing locally is
            // fetched unless a sync load is in progress, and the result arrives through
            // callback.onRecordOpened.
            if (!isRecordExit && !isSyncLoading) {
                ChatFreeManager.getInstance().fetchRecordForMessage(userId, chatMsg, timestamp, failListener);
            }
        }
    }

    /**
     * Send a text message: insert locally then send to server.
     */
    public void sendTextMessage(String userId, String msgContent, long sheetId, long recordId,
                                SuccessResponseListner<ChatSessionBean> sendListener, int isVisible, int contentType) {
        // One timestamp is used for both the local row and the request, which lets
        // CallbackFailListener report a failure against the right row.
        long timestamp = System.currentTimeMillis();
        insertLocalMessage(userId, msgContent, 0, 1, 0, timestamp, 0, sheetId, recordId, isVisible, contentType);
        // Message type 1 sends no file name, so the null roomNumber is never used.
        sendMessage(userId, 1, msgContent, null, timestamp, 0, sheetId, recordId, sendListener);
    }

    /**
     * Insert a locally-created message into the ChatHistory table.
     */
    public void insertLocalMessage(String userId, String content, long temp, int msgType, int msgId,
                                   long timestamp, long duration, long sheetId, long recordId, int isVisible, int contentType) {
        String timestampStr = String.valueOf(timestamp);

        // The bean is built only for listener.onHistoryLoaded. The database row comes from the
        // insertChatHistory call below.
        ChatHistoryDbBean chatHistoryDbBean = new ChatHistoryDbBean();
        chatHistoryDbBean.setFriendCliendId(sheetId);
        chatHistoryDbBean.setUserId(userId);
        chatHistoryDbBean.setFromSelf(1);
        chatHistoryDbBean.setMsgType(msgType);
        chatHistoryDbBean.setMsgStr(content);
        chatHistoryDbBean.setIsRead(1);
        chatHistoryDbBean.setMsgTime(String.valueOf(timestamp));
        // The bean is marked from self, read and not yet sent (isSendOk 0).
        chatHistoryDbBean.setIsSendOk(0);
        chatHistoryDbBean.setIs_withdraw(contentType);
        chatHistoryDbBean.setContentType(msgId);
        if (msgType == 3) {
            chatHistoryDbBean.setVoiceDuration(duration);
        }

        // Same record type rule as in sendMessage: 0 when recordId is 0, otherwise 3.
        int recordType = recordId == 0 ? 0 : 3;
        RecordChatDao.insertChatHistory(mContext, temp, "", sheetId, userId, 1,
                msgType, content, 1, timestampStr, duration,
                0, recordId, recordType, "", "", msgId, timestampStr, isVisible, contentType);
        LogUtil.verbose("xu", "插入消息表:msgid:" + temp + ";;;isWithDraw:" + contentType);

        // The listener is told of the new local message right after the row is written and before
        // the record row is updated.
        if (listener != null) {
            listener.onHistoryLoaded(chatHistoryDbBean);
        }

        // Passes 1 in the unread position when msgId is 1 and 0 otherwise. sendTextMessage,
        // sendConsultMessage and sendQuestionMessage all pass msgId 0, so they take the else
        // branch.
        if (msgId == 1) {
            RecordChatDao.updateWithdrawAndUnread(contentType, mContext, recordId, sheetId, userId, content,
                    String.valueOf(timestamp), msgType, 1, 1, msgId, contentType);
        } else {
            LogUtil.verbose("xu", "更新聊天记录到咨询---sendMsgToDb:content:" + content + ",,,,msgid:" + temp);
            RecordChatDao.updateWithdrawAndUnread(contentType, mContext, recordId, sheetId, userId, content,
                    String.valueOf(timestamp), msgType, 1, 0, msgId, contentType);
        }
    }

    /**
     * Send a consultation message (message type 101).
     */
    public void sendConsultMessage(String userId, String msgContent, long sheetId, long recordId,
                                   SuccessResponseListner<ChatSessionBean> sendListener, int isVisible, int contentType) {
        // Follows the same order as sendTextMessage: the local insert and then the request, with
        // one shared timestamp, here for message type 101.
        long timestamp = System.currentTimeMillis();
        insertLocalMessage(userId, msgContent, 0, 101, 0, timestamp, 0, sheetId, recordId, isVisible, contentType);
        // Type 101 is not 1, so sendMessage sets the null roomNumber as the file name.
        sendMessage(userId, 101, msgContent, null, timestamp, 0, sheetId, recordId, sendListener);
    }

    /**
     * Fetch consultation record list from server.
     */
    public void fetchRecordList(String userId, final long timestamp, FailResponseListner failListener) {
        // Operation id 41. The result goes to callback.onRecordList with the timestamp from the
        // call.
        RecordListRequest request = new RecordListRequest(mContext);
        request.registerListener(41, new SuccessResponseListner<RecordListResult>() {
            @Override
            public void onSucess(int opId, RecordListResult result) {
                onRecordListLoaded(opId, result);
            }

            private void onRecordListLoaded(int opId, RecordListResult recordListResult) {
                if (callback != null) {
                    callback.onRecordList(recordListResult, timestamp);
                }
            }
        }, failListener);

        request.setUserId(userId);
        // The caller's timestamp is sent as the last response time, and the same value is echoed
        // to the callback.
        request.setRecordLastRspTime(timestamp);
        request.setUpdateType(1);
        request.setRequestType(1);
        request.submit(true);
    }

    /**
     * Send a question/record message.
     */
    public void sendQuestionMessage(String userId, String msgContent, long sheetId, long recordId,
                                    SuccessResponseListner<ChatSessionBean> sendListener, int isVisible, int contentType) {
        // Sends the message as type 2, after the same local insert as the other senders.
        long timestamp = System.currentTimeMillis();
        insertLocalMessage(userId, msgContent, 0, 2, 0, timestamp, 0, sheetId, recordId, isVisible, contentType);
        // The content is also passed as roomNumber, so for type 2 it is sent as the file name too.
        sendMessage(userId, 2, msgContent, msgContent, timestamp, 0, sheetId, recordId, sendListener);
    }

    /**
     * Implemented by the single receiver set through setCallback. Each method matches one server
     * request: record detail for a message, record list, message list and history.
     */
    public interface ChatCallback {
        void onRecordOpened(RecordDbBean todoBean, ChatMsg chatMsg, long timestamp);

        void onRecordList(RecordListResult recordListResult, long timestamp);

        void onMessages(ArrayList<ChatMsg> messages);

        void onMessagesWithId(ArrayList<ChatMsg> messages, long sheetId);
    }

    /**
     * Keeps the send timestamp and forwards every failure with it to the inherited listener, so
     * the failure can be matched to the local message stored with that time.
     */
    private class CallbackFailListener implements FailResponseListner {
        long timestamp;

        public CallbackFailListener(long time) {
            this.timestamp = time;
        }

        @Override
        public void onFailure(int op, int errorCode, int detailCode, String errorMsg) {
            // With no listener set, the failure is dropped.
            if (listener != null) {
                listener.onCallStateChanged(timestamp, op, errorCode, detailCode, errorMsg);
            }
        }
    }
}
