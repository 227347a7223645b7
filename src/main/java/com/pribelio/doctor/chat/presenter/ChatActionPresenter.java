/*
 * Forwards chat conversation actions from a screen to a TelPresenter request model and sends that
 * model's replies back to the attached view. The constructor passes this presenter to the model as
 * its ResponseListener. Every request's outcome therefore returns through onResult or onFailure
 * below, which forward to the view only while one is attached.
 */
package com.pribelio.doctor.chat.presenter;

import android.app.Activity;

import com.pribelio.doctor.mvp.base.BasePresenter;
import com.pribelio.doctor.mvp.callback.TelCallbacks;
import com.pribelio.doctor.mvp.callback.listener.ResponseListener;
import com.pribelio.doctor.mvp.request.TelPresenter;

public class ChatActionPresenter extends BasePresenter<TelCallbacks.TelResultListener> implements ResponseListener {

    private TelPresenter model;
    private Activity activity;

    public ChatActionPresenter(Activity activity){
        this.activity = activity;
        model = new TelPresenter(this.activity,this);
    }
    @Override
    public void onFailure(int callbackType, int statusType, int code, String errMsg) {
        // With no view attached the failure is dropped. Otherwise onDone runs before onFailure2,
        // so any loading state ends before the error is reported.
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

    /**标为已读*/
    public void markRead(long doctorId){
        // Each action below only hands the doctor id to one model request, and its outcome arrives
        // later through onResult.
        model.loadTelNumber(doctorId);
    }
    /**标为未读*/
    public void markUnread(long doctorId){
        model.loadTelRecord(doctorId);
    }
    /**置顶*/
    public void pin(long doctorId){
        model.loadTelCount(doctorId);
    }
    /**取消置顶*/
    public void unpin(long doctorId){
        model.loadTelHistory(doctorId);
    }
    /**设为免打扰*/
    public void mute(long doctorId){
        model.loadTelStatus(doctorId);
    }
}
