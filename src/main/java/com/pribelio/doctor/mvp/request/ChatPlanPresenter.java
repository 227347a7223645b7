/*
 * Sends three server commands for a plan chat screen and passes each success, with its cmd, to one
 * ResponseListener. Each method follows the same steps: create a request on the activity, register
 * a typed success callback under the command number, set the fields, then submit. Failures of the
 * record and shortcut-reply requests come back through this class's onFailure. Failures of
 * sendPlan go to the SendFailListener the caller supplies.
 */
package com.pribelio.doctor.mvp.request;

import android.app.Activity;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.activity.im.ChatPlanActivity;
import com.pribelio.doctor.db.bean.ChatPlanHistoryDbBean;
import com.pribelio.doctor.db.bean.RecordPlanDbBean;
import com.pribelio.doctor.db.bean.ShortcutReplyDbBean;
import com.pribelio.doctor.mvp.callback.listener.ResponseListener;
import com.pribelio.doctor.protocol.ChatMsgListRequest5;
import com.pribelio.doctor.protocol.RecordPlanRequest;
import com.pribelio.doctor.protocol.ShortcutReplyRequest;
import com.pribelio.doctor.protocol.bean.ChatHistoryBean;

/**
 * Implements the failure callback so that its own requests can register it as their fail listener.
 */
public class ChatPlanPresenter implements Request.FailResponseListner {

    private Activity activity;
    /**
     * Receives successes from every method here, and failures from all of them except sendPlan.
     */
    private ResponseListener listener;

    public ChatPlanPresenter(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
    }


    //176
    public void loadPlanRecord(String userId, long clientId) {
        // The plan record arrives as a RecordPlanDbBean and is forwarded unchanged.
        RecordPlanRequest request = new RecordPlanRequest(activity);
        request.registerListener(176,
                new Request.SuccessResponseListner<RecordPlanDbBean>() {
                    @Override
                    public void onSucess(int cmd, RecordPlanDbBean response) {
                        listener.onResult(cmd, response);
                    }

                }, this);
        request.setUserId(userId);
        request.setClientId(clientId);
        request.submit(true);
    }

    // 177
    public void sendPlan(String userId, long lastMsgId, int msgType,
                         ChatPlanHistoryDbBean bean, ChatPlanActivity.SendFailListener failListener) {
        // The client id and content come from the history bean; the last message id and type come
        // from the caller.
        ChatMsgListRequest5 request = new ChatMsgListRequest5(activity);
        // Failures go to failListener, not to onFailure here, so the ResponseListener never sees a
        // failed send. A success reaches it as a ChatHistoryBean.
        request.registerListener(177,
                new Request.SuccessResponseListner<ChatHistoryBean>() {
            @Override
            public void onSucess(int cmd, ChatHistoryBean response) {
                listener.onResult(cmd, response);
            }
        }, failListener);
        request.setUserId(userId);
        // The bean must not be null: its getters run before submit, so a null bean throws
        // NullPointerException and submit is never called.
        request.setClientId(bean.getClientId());
        request.setMsgContent(bean.getMsgContent());
        request.setLastMsgId(lastMsgId);
        request.setMsgType(msgType);
        request.submit();
    }

    // 55
    public void loadShortcutReply(String userId, String collectDate,
                                  String updateDate, int replyType, String content, String labelIds, long replyId) {
        // All seven arguments are copied into the request unchanged, and the result comes back as
        // a ShortcutReplyDbBean.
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
     * Passes the category, command, error code and message straight to the listener.
     */
    @Override
    public void onFailure(int category, int cmd, int error, String errorMsg) {
        listener.onFailure(category, cmd, error, errorMsg);
    }
}
