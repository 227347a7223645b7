/*
 * Sends analytics events to MobclickAgent without making the call on the main thread. A call from
 * the main thread is posted to the worker handler; a call from any other thread reports directly.
 * The label is actionName and location joined by a dot, and the tag argument becomes the event id.
 */
package com.pribelio.doctor.utils;

import android.util.SparseArray;

import com.pribelio.common.util.HandlerDispatcher;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.app.DoctorApplication;
import com.umeng.analytics.MobclickAgent;

public class EventReporter {
    private SparseArray<String> idNames = new SparseArray<>();
    private SparseArray<String> idNamesDup = new SparseArray<>();

    private static EventReporter sInstance;

    private EventReporter() {
    }

    /**
     * synchronized so that concurrent first calls still create a single instance.
     */
    public synchronized static EventReporter getInstance(){
        if (sInstance == null){
            sInstance = new EventReporter();
        }
        return sInstance;
    }

    private void reportEvent(final String label,final String eventId) {
        LogUtil.verbose(EventReporter.class.getSimpleName(), "event:" + eventId + "." + label);
        MobclickAgent.onEvent(
                DoctorApplication.getInstance2(), eventId, label);
    }

    /**
     * Both parameters become the two halves of the label. For example, ("open", "home") reports
     * open.home under the fixed event id report_3_9_13.
     */
    public void reportDefaultEvent(String label,String eventId){
        reportEventWithTag(label,eventId,"report_3_9_13");
    }

    public void reportEventWithTag(final String actionName,final String location,String tag){
        final String label = actionName + "." + location;
        LogUtil.verbose(ProductClickReporter.class.getSimpleName(), "event:" + tag + "." + label);
        if (AppUtils.isMainThread()) {
            HandlerDispatcher.postOnWorker(new Runnable() {
                @Override
                public void run() {
                    reportEvent(label,tag);
                }
            });
        } else {
            reportEvent(label,tag);
        }
    }
}
