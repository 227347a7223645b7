/*
 * Forwards chat plan requests from a screen to the request-layer ChatPlanPresenter that shares
 * this class's simple name, which is why the model field uses its full name. The constructor
 * passes this presenter to the model as its ResponseListener. The results and failures of every
 * request come back through onResult and onFailure, and they reach the view only while one is
 * attached.
 */
package com.pribelio.doctor.chat.presenter;

import android.app.Activity;

import com.pribelio.doctor.activity.im.ChatPlanActivity;
import com.pribelio.doctor.db.bean.ChatPlanHistoryDbBean;
import com.pribelio.doctor.mvp.callback.PlanCallbacks;
import com.pribelio.doctor.mvp.base.BasePresenter;
import com.pribelio.doctor.mvp.callback.listener.ResponseListener;

public class ChatPlanPresenter extends BasePresenter<PlanCallbacks.PlanResultListener> implements ResponseListener{

    private com.pribelio.doctor.mvp.request.ChatPlanPresenter model;
    private Activity activity;

    public ChatPlanPresenter(Activity activity){
        this.activity = activity;
        model = new com.pribelio.doctor.mvp.request.ChatPlanPresenter(this.activity,this);
    }
    @Override
    public void onFailure(int callbackType, int statusType, int code, String errMsg) {
        // Ends the view's loading state through onDone before it passes on the failure details.
        if(view != null){
            view.onDone();
            view.onFailure2(callbackType, statusType, code, errMsg);
        }
    }

    @Override
    public void onResult(int callbackType, Object obj) {
        if(view != null){
            view.onResult(callbackType, obj);
        }
    }

    /**
     * 发送方案
     * */
    public void sendPlan(String content,long sessionId){
        model.loadPlanRecord(content,sessionId);
    }

    /**
     * 保存方案历史
     *
     */
    public void savePlanHistory(String url, long sessionId, int type, ChatPlanHistoryDbBean chatPlanHistoryBean, ChatPlanActivity.SendFailListener listener){
        // The caller's SendFailListener goes to the model unchanged, together with the history
        // bean.
        model.sendPlan(url,sessionId,type,chatPlanHistoryBean,listener);
    }

    /**
     * 发送短语消息
     * */
    public void sendMessage(String msgType,String saveType,String content,int sessionStatus,String msgId,String dialogId,long doctorId){
        model.loadShortcutReply(msgType,saveType,content,sessionStatus,msgId,dialogId,doctorId);
    }
}
