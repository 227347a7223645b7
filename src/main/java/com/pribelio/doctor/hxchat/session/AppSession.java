/*
 * Gathers live-room chat settings behind one lazily created instance. It has no user provider or
 * extra emoji config, so both getters return null and callers must handle that. New-message
 * handling lives in MessageHandler. A message in the open conversation plays the default sound. A
 * message from another conversation plays the sound when ChatSdkManager reports a chat page in the
 * foreground, and otherwise posts a notification that opens the app's launch activity.
 */
package com.pribelio.doctor.hxchat.session;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;

import com.hyphenate.chat.EMMessage;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.chat.NotificationHelper;
import com.pribelio.doctor.hxchat.entity.EaseUser;
import com.pribelio.doctor.hxchat.manager.ChatSdkManager;

import java.util.Map;

/**
 * 直播间聊天的全局设置：联系人资料、额外表情、新消息提醒
 */
public class AppSession {

    /**
     * 按用户名提供联系人资料
     */
    public interface ChatUserProvider {
        EaseUser getUser(String username);
    }

    /**
     * 额外的表情：表情代码到图片（资源id或文件路径）
     */
    public interface ChatSdkConfig {
        Map<String, Object> getEmojiconMap();
    }

    /**
     * 新消息提醒
     */
    public static class MessageHandler {

        /**
         * 当前会话的新消息：提示音
         */
        public void notifyMessage(EMMessage message) {
            Context context = DoctorApplication.getInstance2();
            Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        }

        /**
         * 其他会话的新消息：没有聊天页面在前台时发通知，否则只有提示音
         */
        public void saveMessage(EMMessage message) {
            // Foreground state comes from the activities ChatSdkManager has recorded, not from the
            // app's process state.
            if (ChatSdkManager.getInstance().hasForegroundChat()) {
                notifyMessage(message);
            } else {
                Context context = DoctorApplication.getInstance2();
                // The package's launch intent returns the user to the app's start screen, and the
                // sender's name is passed along with it.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                NotificationHelper.getInstance().notifyMessageFrom(intent, message.getFrom());
            }
        }
    }

    private static AppSession instance;

    private final MessageHandler messageHandler = new MessageHandler();

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    /**
     * 应用没有提供联系人资料，为null
     */
    public ChatUserProvider getUserProvider() {
        return null;
    }

    /**
     * 应用没有额外的表情，为null
     */
    public ChatSdkConfig getChatSdkConfig() {
        return null;
    }

    public MessageHandler getMessageHandler() {
        return messageHandler;
    }

    public ChatSdkManager getChatSdkManager() {
        return ChatSdkManager.getInstance();
    }
}
