/*
 * Sends four server commands and passes each typed success, with its cmd, to one ResponseListener.
 * Each method creates a request on the activity, registers a success callback under its command
 * number, fills in the parameters and submits. Failures of the record, sheet-text and
 * shortcut-reply requests come back through onFailure to the same listener. sendQuick passes its
 * failures to the FailureListener the caller gives it.
 */
package com.pribelio.doctor.mvp.request;

import android.app.Activity;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.activity.im.ChatQuickActivity;
import com.pribelio.doctor.db.bean.ChatQuickHistoryDbBean;
import com.pribelio.doctor.db.bean.RecordQuickDbBean;
import com.pribelio.doctor.db.bean.ShortcutReplyDbBean;
import com.pribelio.doctor.mvp.callback.listener.ResponseListener;
import com.pribelio.doctor.protocol.RecordQuickDetailRequest;
import com.pribelio.doctor.protocol.SendMsgRequest;
import com.pribelio.doctor.protocol.SheetUuidRequest;
import com.pribelio.doctor.protocol.ShortcutReplyRequest;
import com.pribelio.doctor.protocol.bean.ChatRoomBean;

/**
 * Description: 即时问诊接口合集
 */

public class ChatQuickPresenter implements Request.FailResponseListner {

    private Activity activity;
    /**
     * Shared by every method, so callers must use cmd to tell responses apart.
     */
    private ResponseListener listener;

    public ChatQuickPresenter(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    //    执行发信息命令 87
    public void sendQuick(String userId, long msgTime, int type,
                          ChatQuickHistoryDbBean bean, ChatQuickActivity.FailureListener failureListener) {
        SendMsgRequest request = new SendMsgRequest(activity);
        // Failures of this send skip onFailure and go only to failureListener. A success arrives
        // as a ChatRoomBean.
        request.registerListener(87,
                new Request.SuccessResponseListner<ChatRoomBean>() {
            @Override
            public void onSucess(int cmd, ChatRoomBean response) {
                listener.onResult(cmd, response);
            }
        }, failureListener);
        // The bean must not be null, because its getters are called before submit.
        request.setFriendId(bean.getFriendCliendId());
        request.setUserId(userId);
        request.setMsgContent(bean.getMsgStr());
        request.setMsgType(type);
        // Type 1 sends only the content. Any other type also sets the bean's file name, and type 3
        // also sets the voice duration. Example: type 3 sets content, file name and duration; type
        // 2 sets content and file name only.
        if (type != 1) {
            request.setFileName(bean.getFileName());
            if (type == 3) {
                request.setVoiceDuration(bean.getVoiceDuration());
            }
        }
        // The message time and sheet uuid are set for every type.
        request.setMsgTime(msgTime);
        request.setSheetUuid(bean.getSheetUuId());
        request.submit();
    }

    //    获取病历详情 84
    public void loadQuickRecord(String userId, String sheetUuid) {
        // The record is looked up by user id and sheet uuid, and comes back as a
        // RecordQuickDbBean.
        RecordQuickDetailRequest request = new RecordQuickDetailRequest(activity);
        request.registerListener(84,
                new Request.SuccessResponseListner<RecordQuickDbBean>() {
            @Override
            public void onSucess(int cmd, RecordQuickDbBean response) {
                listener.onResult(cmd, response);
            }
        }, this);
        request.setUserId(userId);
        request.setSheetUuid(sheetUuid);
        request.submit(true);
    }

    //    通过uuid提取聊天信息 82
    public void loadQuickText(String userId, String sheetUuid, long clientId) {
        // The result is a plain String, forwarded to the listener as is.
        SheetUuidRequest request = new SheetUuidRequest(activity);
        request.registerListener(82,
                new Request.SuccessResponseListner<String>() {
            @Override
            public void onSucess(int cmd, String response) {
                listener.onResult(cmd, response);
            }
        }, this);
        request.setUserId(userId);
        request.setClientId(clientId);
        request.setSheetUuid(sheetUuid);
        request.submit();
    }

    // 55
    public void loadShortcutReply(String userId, String collectDate,
                                  String updateDate, int replyType, String content, String labelIds, long replyId) {
        // Same command-55 setup as in the other chat presenters: all seven arguments are copied
        // unchanged, and the result is a ShortcutReplyDbBean.
        ShortcutReplyRequest request = new ShortcutReplyRequest(activity);
        request.registerListener(55,
                new Request.SuccessResponseListner<ShortcutReplyDbBean>() {
        @Override
        public void onSucess(int cmd, ShortcutReplyDbBean response) {
            listener.onResult(cmd, response);
        }
    }, this);
        request.setUserId(userId);
        request.setCollectDate(collectDate);
        request.setUpdateDate(updateDate);
        request.setLabelIds(labelIds);
        request.setReplyContent(content);
        request.setReplyId(replyId);
        request.setReplyType(replyType);
        request.submit();
    }

    /**
     * Passes all four failure values unchanged to the listener.
     */
    @Override
    public void onFailure(int category, int cmd, int error, String errorMsg) {
        listener.onFailure(category, cmd, error, errorMsg);
    }
}
