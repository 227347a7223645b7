/*
 * Dispatches the event before it touches the activity, so the event goes out even when the dialog
 * is already gone. Holding the activity weakly keeps a pending request from keeping it alive.
 */
package com.pribelio.doctor.activity;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.utils.MessageCenter;

import java.lang.ref.WeakReference;

/**
 * 接诊请求（92）成功的回调：通知接诊队列继续（1019），然后关闭接诊弹框。只弱引用页面。
 */
public class AcceptSuccessListener implements Request.SuccessResponseListner {

    /**
     * Cleared once the activity is collected; get() then returns null and finishing is skipped.
     */
    private final WeakReference<ReceptionDialogActivity> activityRef;

    public AcceptSuccessListener(ReceptionDialogActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onSucess(int requestId, Object response) {
        MessageCenter.getInstance().dispatch(500, 16, 1019, null);
        ReceptionDialogActivity activity = activityRef.get();
        if (activity != null) {
            activity.finish();
        }
    }
}
