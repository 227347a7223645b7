/*
 * Lets other parts of the app hand content to an open chat-room screen through broadcasts. The
 * constructor registers for two actions on the chat activity. onReceive then sends either an image
 * path or a parcelled WallEntity into the chat, and confirms each with a short toast.
 */
package com.pribelio.doctor.hxchat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.pribelio.doctor.hxchat.activity.EaseChatRoomActivity;
import com.pribelio.doctor.hxchat.entity.WallEntity;
import com.pribelio.doctor.utils.ToastUtils;

/**
 * 向咨询者发送需要转发的信息
 */

public class SendMessageReceiver extends BroadcastReceiver {
    private EaseChatRoomActivity chatActivity;
    public SendMessageReceiver(EaseChatRoomActivity chatActivity) {
        // Both actions share one filter, so onReceive cannot tell them apart by action; it picks a
        // branch from which extra is present.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pribelio.doctor.send.pre.picture");
        intentFilter.addAction("com.pribelio.doctor.send.wall.message");
        this.chatActivity = chatActivity;
        // On API 33 and above, registration is limited to this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            chatActivity.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            chatActivity.registerReceiver(this, intentFilter);
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Guards against a receiver built with a null activity or called with no intent.
        if (chatActivity == null || intent == null) {
            return ;
        }
        String path = intent.getStringExtra("key_image_path");
        // An image path takes priority: if both extras are set, only the picture is sent and the
        // wall entity is ignored.
        if (!TextUtils.isEmpty(path)) {
            chatActivity.appendMessage(path);
            ToastUtils.showShortToast(chatActivity, "\u56fe\u7247\u5df2\u53d1\u9001");
        } else {
            // Reached when the path is null or empty; if the WallEntity extra is also absent,
            // nothing happens and no toast appears.
            WallEntity wallEntity = intent.getParcelableExtra("key_wall_user");
            if (wallEntity != null) {
                chatActivity.forwardToLeftChat(wallEntity);
                ToastUtils.showShortToast(chatActivity, "\u4e0a\u5899\u4fe1\u606f\u5df2\u53d1\u9001");
            }
        }

    }
}
