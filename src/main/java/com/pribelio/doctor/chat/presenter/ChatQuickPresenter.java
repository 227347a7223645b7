/*
 * Serves the quick-reply chat screen by forwarding quick-reply sends, history saves and shortcut
 * messages to the request-layer ChatQuickPresenter. It can also show a confirmation dialog before
 * it files a report. The model is built with this presenter as its ResponseListener, so outcomes
 * return through onResult and onFailure and reach the view only while one is attached. The report
 * request goes out only after the user confirms the dialog.
 */
package com.pribelio.doctor.chat.presenter;

import android.app.Activity;
import android.content.DialogInterface;

import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.im.ChatQuickActivity;
import com.pribelio.doctor.db.bean.ChatQuickHistoryDbBean;
import com.pribelio.doctor.mvp.base.BasePresenter;
import com.pribelio.doctor.mvp.callback.QuickCallbacks;
import com.pribelio.doctor.mvp.callback.listener.ResponseListener;
import com.pribelio.doctor.view.dialog.ConfirmDialog;

public class ChatQuickPresenter extends BasePresenter<QuickCallbacks.QuickResultListener> implements ResponseListener {
    private com.pribelio.doctor.mvp.request.ChatQuickPresenter model;
    private Activity activity;

    public ChatQuickPresenter(Activity activity) {
        this.activity = activity;
        model = new com.pribelio.doctor.mvp.request.ChatQuickPresenter(this.activity, this);
    }

    @Override
    public void onFailure(int callbackType, int statusType, int code, String errMsg) {
        // A result that arrives with no view attached is dropped. Otherwise onDone runs first, so
        // the loading message posted by the report dialog's confirm step ends before the error is
        // reported.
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
    /**
     * 保存快捷回复历史
     *
     */
    public void saveQuickHistory(String userId, long msgTime, int type, ChatQuickHistoryDbBean chatQuickHistoryDbBean, ChatQuickActivity.FailureListener listener){
        // The FailureListener goes to the model unchanged, together with the history bean.
        model.sendQuick(userId,msgTime,type,chatQuickHistoryDbBean,listener);
    }
    /**
     * 发送快速回复
     * */
    public void sendQuickReply(String content,String value){
        model.loadQuickRecord(content, value);
    }
    /**
     * 显示举报Dialog
     * */
    public void showReportDialog(final String content, final String quickId, final long doctorId){
        // Nothing is built or sent while the activity is finishing, because the dialog would have
        // no live window. The report request fires only from the confirm button.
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
                    // Dismisses the dialog and posts a loading message to the view if one is
                    // attached, then sends the report with the captured content, quickId and
                    // doctorId. The reply arrives later through onResult or onFailure.
                    dialog.dismiss();
                    if(view != null){
                        view.onMessage("正在加载");
                    }
                    model.loadQuickText(content,quickId,doctorId);
                }
            });
            // The builder is finished with create(); no separate show call follows here.
            builder.create();
        }
    }
    /**
     * 发送短语消息
     * */
    public void sendMessage(String msgType,String saveType,String content,int sessionStatus,String msgId,String dialogId,long doctorId){
        model.loadShortcutReply(msgType,saveType,content,sessionStatus,msgId,dialogId,doctorId);
    }
}
