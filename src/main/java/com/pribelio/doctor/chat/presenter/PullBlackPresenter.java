/*
 * Handles blacklisting and reporting in a chat by forwarding each action to a ChatRecordPresenter
 * request model that is built with this presenter as its ResponseListener. Results and failures
 * from every request come back through onResult and onFailure and reach the view only while one is
 * attached. A report can go straight out through sendReport, or through showReportDialog only
 * after the user confirms. The two paths call different model requests.
 */
package com.pribelio.doctor.chat.presenter;

import android.app.Activity;
import android.content.DialogInterface;

import com.pribelio.doctor.R;
import com.pribelio.doctor.mvp.base.BasePresenter;
import com.pribelio.doctor.mvp.callback.ChatCallbacks;
import com.pribelio.doctor.mvp.callback.listener.ResponseListener;
import com.pribelio.doctor.mvp.request.ChatRecordPresenter;
import com.pribelio.doctor.view.dialog.ConfirmDialog;

public class PullBlackPresenter extends BasePresenter<ChatCallbacks.ChatResultListener> implements ResponseListener{
    private ChatRecordPresenter model;
    private Activity activity;

    public PullBlackPresenter(Activity activity) {
        this.activity = activity;
        model = new ChatRecordPresenter(this.activity, this);
    }

    @Override
    public void onFailure(int callbackType, int statusType, int code, String errMsg) {
        // Calls onDone before onFailure2 so that a pending loading state closes before the error
        // is shown. The callback is dropped when no view is attached.
        if (view != null) {
            view.onDone();
            view.onFailure2(callbackType, statusType, code, errMsg);
        }
    }

    @Override
    public void onResult(int callbackType, Object obj) {
        if (view != null) {
            view.onResult(callbackType, obj);
        }
    }
    /**加入黑名单*/
    public void addToBlacklist(long doctorId){
        model.loadAskState(doctorId);
    }
    /**发送举报*/
    public void sendReport(String reason,long doctorId){
        model.loadAskQuestion(reason, doctorId);
    }
    /**
     * 显示举报Dialog
     * */
    public void showReportDialog(final String content, final long askId, final long doctorId){
        // While the activity is finishing, no dialog is built and no report is sent.
        if(!activity.isFinishing()){//activity还存在

            final ConfirmDialog.ConfirmDialogBuilder builder=new ConfirmDialog.ConfirmDialogBuilder(activity);
            builder.setMessage(activity.getResources().getString(R.string.chat_pop_item_pull_black_promp_text));
            builder.setIconRes(R.mipmap.icon_report);
            builder.setPositiveBackground(R.drawable.btn_red_seletor);
            builder.setPositiveText("举报");
            builder.setNegativeText("取消");
            builder.setCancelable(false);
            builder.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // On confirm, the dialog is dismissed and a loading message is shown if a view
                    // is attached. The content is then sent with askId and doctorId, and the
                    // outcome returns through onResult or onFailure.
                    dialog.dismiss();
                    if(view != null){
                        view.onMessage("正在加载");
                    }
                    model.loadAskTime(content,askId,doctorId);
                }
            });
            builder.create();
        }
    }

    /**
     * 发送短语消息
     * */
    public void sendMessage(String msgType, String saveType, String content, int sessionStatus, String msgId, String dialogId, long doctorId){
        model.loadShortcutReply(msgType,saveType,content,sessionStatus,msgId,dialogId,doctorId);
    }

    /**
     * Passes the question text and session id to the model's loadRecord request, and the result
     * comes back through onResult.
     */
    public void deleteMessage(String question,long sessionId){
        model.loadRecord(question, sessionId);
    }
}
