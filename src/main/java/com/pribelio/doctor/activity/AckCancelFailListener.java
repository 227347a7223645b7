/*
 * Failure handler that ignores every failure detail and dispatches no event; the weakly held
 * dialog is finished only if it is still reachable.
 */
package com.pribelio.doctor.activity;

import com.pribelio.common.protocol.Request;

import java.lang.ref.WeakReference;

/**
 * 取消问诊单回执（93）失败的回调：只关闭弹框。只弱引用页面。
 */
public class AckCancelFailListener implements Request.FailResponseListner {

    private final WeakReference<ReceptionDialogActivity> activityRef;

    public AckCancelFailListener(ReceptionDialogActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onFailure(int requestId, int statusCode, int responseCode, String errorMessage) {
        // Null when the activity has already been collected, in which case nothing happens.
        ReceptionDialogActivity activity = activityRef.get();
        if (activity != null) {
            activity.finish();
        }
    }
}
