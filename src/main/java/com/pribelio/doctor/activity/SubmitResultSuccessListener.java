/*
 * Dispatches the two events in a fixed order, 1030 before 1019, and then finishes the weakly held
 * dialog. Both dispatches happen even if the activity has already been collected.
 */
package com.pribelio.doctor.activity;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.utils.MessageCenter;

import java.lang.ref.WeakReference;

/**
 * 上报未接诊原因（96）成功的回调：通知下线（1030）和接诊队列继续（1019），然后关闭弹框。只弱引用页面。
 */
public class SubmitResultSuccessListener implements Request.SuccessResponseListner {

    /**
     * Cleared once the activity is collected; get() then returns null and finishing is skipped.
     */
    private final WeakReference<ReceptionDialogActivity> activityRef;

    public SubmitResultSuccessListener(ReceptionDialogActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onSucess(int requestId, Object response) {
        MessageCenter.getInstance().dispatch(8, 16, 1030, null);
        MessageCenter.getInstance().dispatch(500, 16, 1019, null);
        ReceptionDialogActivity activity = activityRef.get();
        if (activity != null) {
            activity.finish();
        }
    }
}
