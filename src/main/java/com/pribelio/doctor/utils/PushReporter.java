/*
 * Reports push events to MobclickAgent under the fixed event id report_push, labelled
 * pushType.pushId; for example, ("order", "42") gives order.42. Calls on the main thread are
 * posted to the worker handler, and other threads report directly. getInstance is synchronized so
 * concurrent first calls share one instance.
 */
package com.pribelio.doctor.utils;

import com.pribelio.common.util.HandlerDispatcher;
import com.pribelio.doctor.app.DoctorApplication;
import com.umeng.analytics.MobclickAgent;

public class PushReporter {

    private static PushReporter sInstance;

    private PushReporter() {
    }

    public synchronized static PushReporter getInstance() {
        if (sInstance == null) {
            sInstance = new PushReporter();
        }
        return sInstance;
    }

    private void reportPush(String pushId) {
        MobclickAgent.onEvent(
                DoctorApplication.getInstance2(), "report_push", pushId);
    }

    public void reportPushEvent(final String pushType, final String pushId) {
        final String label = pushType + "." + pushId;
        if (AppUtils.isMainThread()) {
            HandlerDispatcher.postOnWorker(new Runnable() {
                @Override
                public void run() {
                    reportPush(label);
                }
            });
        } else {
            reportPush(label);
        }
    }

}
