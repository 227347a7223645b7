/*
 * Sends five phone-related commands, each keyed by one long reservation id. Each method creates
 * its request on the activity, registers a typed success callback that passes cmd and response to
 * one ResponseListener, sets the id and submits. This presenter is the failure listener for all
 * five requests, so every failure reaches the same listener through onFailure. Two pairs of
 * commands return the same data type, so only cmd tells their results apart.
 */
package com.pribelio.doctor.mvp.request;

import android.app.Activity;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.db.bean.RecordTelDbBean;
import com.pribelio.doctor.mvp.callback.listener.ResponseListener;
import com.pribelio.doctor.protocol.CallRecordRequest;
import com.pribelio.doctor.protocol.CallRequest;
import com.pribelio.doctor.protocol.CancelCallRequest;
import com.pribelio.doctor.protocol.ReservationCallIdRequest;
import com.pribelio.doctor.protocol.ReservationRecordRequest;

public class TelPresenter implements Request.FailResponseListner {

    private Activity activity;
    /**
     * Receives every success and failure from this presenter.
     */
    private ResponseListener listener;

    public TelPresenter(Activity activity, ResponseListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    //    158 获取电话
    public void loadTelNumber(long reservationId) {
        // reservationId is passed to setCallId, and the result is a String.
        CancelCallRequest request = new CancelCallRequest(activity);
        request.registerListener(158,
                new Request.SuccessResponseListner<String>() {
            @Override
            public void onSucess(int cmd, String response) {
                listener.onResult(cmd, response);
            }
        }, this);
        request.setCallId(reservationId);
        request.submit();
    }

    // 108电话详情
    public void loadTelRecord(long reservationId) {
        // Here the same id goes to setReservationId, and the result is a RecordTelDbBean.
        ReservationRecordRequest request = new ReservationRecordRequest(activity);
        request.registerListener(108,
                new Request.SuccessResponseListner<RecordTelDbBean>() {
            @Override
            public void onSucess(int cmd,  RecordTelDbBean response) {
                listener.onResult(cmd, response);
            }
        }, this);
        request.setReservationId(reservationId);
        request.submit();
    }

    // 107拨打电话
    public void loadTelCount(long reservationId) {
        // The result is a Long.
        ReservationCallIdRequest request = new ReservationCallIdRequest(activity);
        request.registerListener(107,
                new Request.SuccessResponseListner<Long>() {
            @Override
            public void onSucess(int cmd, Long response) {
                listener.onResult(cmd, response);
            }
        }, this);
        request.setReservationId(reservationId);
        request.submit();
    }

    //    120 获取电话详情
    public void loadTelHistory(long reservationId) {
        // The id is sent as a call id. The result is a RecordTelDbBean, as with command 108, so
        // the listener must branch on cmd rather than on the data's type.
        CallRecordRequest request = new CallRecordRequest(activity);
        request.registerListener(120,
                new Request.SuccessResponseListner<RecordTelDbBean>() {
            @Override
            public void onSucess(int cmd, RecordTelDbBean response) {
                listener.onResult(cmd, response);
            }
        }, this);
        request.setCallId(reservationId);
        request.submit();
    }

    //    159 获取电话状态
    public void loadTelStatus(long reservationId) {
        // Returns a String, like command 158, so again only cmd separates the two results.
        CallRequest request = new CallRequest(activity);
        request.registerListener(159,
                new Request.SuccessResponseListner<String>() {
            @Override
            public void onSucess(int cmd, String response) {
                listener.onResult(cmd, response);
            }
        }, this);
        request.setCallId(reservationId);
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
