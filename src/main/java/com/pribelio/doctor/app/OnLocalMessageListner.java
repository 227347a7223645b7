/*
 * Subclasses implement onLoadMessages, which runs on the thread of the Looper this Handler was
 * created with.
 */
package com.pribelio.doctor.app;

import android.os.Handler;
import android.os.Message;

/**
 * A MessageCenter handler that hands each message on as (what, obj).
 */
public abstract class OnLocalMessageListner extends Handler {

    @Override
    public void handleMessage(Message msg) {
        onLoadMessages(msg.what, msg.obj);
    }

    public abstract void onLoadMessages(int taskId, Object result);
}
