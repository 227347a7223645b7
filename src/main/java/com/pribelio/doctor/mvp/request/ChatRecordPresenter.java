/*
 * Sends five server commands tied to a sheet id and passes each typed success, with its cmd, to
 * the shared ResponseListener. Every request registers this presenter as its failure listener, so
 * all failures reach the same listener through onFailure. The listener gets data as Object, so it
 * must switch on cmd and cast to the type each method registers. For example, it casts to Long for
 * command 57 and to RecordDbBean for command 45.
 */
package com.pribelio.doctor.mvp.request;

import android.app.Activity;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.db.bean.RecordDbBean;
import com.pribelio.doctor.db.bean.ShortcutReplyDbBean;
import com.pribelio.doctor.mvp.callback.listener.ResponseListener;
import com.pribelio.doctor.protocol.AskQuestionStateRequest;
import com.pribelio.doctor.protocol.ClientSheetRequest;
import com.pribelio.doctor.protocol.RecordDetailRequest;
import com.pribelio.doctor.protocol.ShortcutReplyRequest;
import com.pribelio.doctor.protocol.SheetReadStatusRequest;
import com.pribelio.doctor.protocol.bean.IdTimestampPair;
import com.pribelio.doctor.protocol.bean.UserAskQuestionStateEntity;

public class ChatRecordPresenter implements Request.FailResponseListner {

    private Activity activity;
    /**
     * Receives all successes and failures from this presenter.
     */
    private ResponseListener listener;

    public ChatRecordPresenter(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    // 165
    public void loadAskState(long sheetId) {
        // Only the sheet id is sent; unlike the other methods, no user id is set.
        AskQuestionStateRequest request = new AskQuestionStateRequest(activity);
        request.registerListener(165,
                new Request.SuccessResponseListner<UserAskQuestionStateEntity>() {
            @Override
            public void onSucess(int cmd, UserAskQuestionStateEntity response) {
                listener.onResult(cmd, response);
            }
        }, this);
        request.setSheetId(sheetId);
        request.submit();
    }

    // 64
    public void loadAskQuestion(String userId, long sheetId) {
        // isRead is always sent as 1, and callers cannot choose another value. The result is an
        // IdTimestampPair.
        SheetReadStatusRequest request = new SheetReadStatusRequest(activity);
        request.registerListener(64,
                new Request.SuccessResponseListner<IdTimestampPair>() {
            @Override
            public void onSucess(int cmd, IdTimestampPair response) {
                listener.onResult(cmd, response);
            }
        }, this);
        request.setUserId(userId);
        request.setSheetId(sheetId);
        request.setIsRead(1);
        request.submit(true);
    }

    // 57
    public void loadAskTime(String userId, long clientId, long sheetId) {
        // The result arrives as a boxed Long inside data.
        ClientSheetRequest request = new ClientSheetRequest(activity);
        request.registerListener(57,
                new Request.SuccessResponseListner<Long>() {
            @Override
            public void onSucess(int cmd, Long response) {
                listener.onResult(cmd, response);
            }
        }, this);
        request.setUserId(userId);
        request.setClientId(clientId);
        request.setSheetId(sheetId);
        request.submit();
    }

    // 55
    public void loadShortcutReply(String userId, String collectDate,
                                  String updateDate, int replyType, String content, String labelIds, long replyId) {
        // All seven arguments are copied unchanged, and the result is a ShortcutReplyDbBean.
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

    // 45
    public void loadRecord(String userId, long sheetId) {
        // Looks up the record by user id and sheet id, and forwards it as a RecordDbBean.
        RecordDetailRequest request = new RecordDetailRequest(activity);
        request.registerListener(45,
                new Request.SuccessResponseListner<RecordDbBean>() {
            @Override
            public void onSucess(int cmd, RecordDbBean response) {
                listener.onResult(cmd, response);
            }
        }, this);
        request.setUserId(userId);
        request.setSheetId(sheetId);
        request.submit(true);
    }

    /**
     * Passes all four failure values unchanged to the listener.
     */
    @Override
    public void onFailure(int category, int cmd, int error, String errorMsg) {
        listener.onFailure(category, cmd, error, errorMsg);
    }
}
