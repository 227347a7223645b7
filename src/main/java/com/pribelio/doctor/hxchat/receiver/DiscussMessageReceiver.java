/*
 * Keeps a discussion-group screen current by calling its refreshMessages() whenever a broadcast
 * with action "action_discuss_message_receive" arrives. The receiver registers itself on the given
 * activity as soon as it is built, so creating it is enough to start listening.
 */
package com.pribelio.doctor.hxchat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.pribelio.doctor.hxchat.activity.DiscussActivity;

/**
 * 讨论组消息接收
 */

public class DiscussMessageReceiver extends BroadcastReceiver {
    /**
     * Held so onReceive can reach the screen that registered this receiver.
     */
    private DiscussActivity activity;
    public DiscussMessageReceiver(DiscussActivity activity) {
        this.activity = activity;
        IntentFilter intentFilter = new IntentFilter("action_discuss_message_receive");
        // From API 33 (TIRAMISU) a flag must say whether other apps may reach a runtime receiver;
        // RECEIVER_NOT_EXPORTED limits it to this app's broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(this, intentFilter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's extras are ignored; every matching broadcast only triggers a refresh.
        activity.refreshMessages();
    }
}
