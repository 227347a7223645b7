/*
 * Behaves exactly like the accept success handler: it dispatches first, then finishes the dialog
 * only if the weakly held activity is still reachable.
 */
package com.pribelio.doctor.activity;

import com.pribelio.common.protocol.Request;
import com.pribelio.doctor.utils.MessageCenter;

import java.lang.ref.WeakReference;

/**
 * 取消问诊单回执（93）成功的回调：通知接诊队列继续（1019），然后关闭弹框。只弱引用页面。
 */
public class AckCancelSuccessListener implements Request.SuccessResponseListner {

    /**
     * Cleared once the activity is collected, and then the finish step is skipped.
     */
    private final WeakReference<ReceptionDialogActivity> activityRef;

    public AckCancelSuccessListener(ReceptionDialogActivity activity) {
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
