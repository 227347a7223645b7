/*
 * Turns incoming messages into a status-bar notification and a notification sound. A caller must
 * call init with a context and then setNotificationInfoProvider before any message arrives,
 * because showNotification reads both. Each message raises messageCount, which feeds the content
 * text, until reset sets it back to zero and removes the background notification. The title,
 * texts, icon and launch page all come from the info provider. This class decides only the count,
 * the id, and whether the app is in the foreground.
 */
package com.pribelio.doctor.hx.core.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;

import java.util.List;

/**
 * 环信客服新消息的通知栏提示和声音提示
 */
public class NotificationProvider {

    /**
     * 通知栏显示的内容由NotificationInfoProvider提供
     */
    public interface NotificationInfoProvider {
        /**
         * 通知栏展开后显示的内容，返回null时显示“n条新消息”
         */
        String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

        String getTitle(EMMessage message);

        int getSmallIcon(EMMessage message);

        /**
         * 通知栏滚动显示的文字
         */
        String getDisplayedText(EMMessage message);

        /**
         * 点击通知打开的页面
         */
        Intent getLaunchIntent(EMMessage message);
    }

    /**
     * Separate ids keep the short-lived foreground notification from replacing or cancelling the
     * one left in the shade.
     */
    private static final int NOTIFY_ID = 341;
    private static final int FOREGROUND_NOTIFY_ID = 365;

    protected Context context;
    private NotificationInfoProvider infoProvider;
    /** 上次reset以来收到的消息数 */
    private int messageCount;

    public void init(Context context) {
        this.context = context;
    }

    public void setNotificationInfoProvider(NotificationInfoProvider provider) {
        this.infoProvider = provider;
    }

    /**
     * 新消息：应用在后台时显示通知，在前台时只滚动提示，然后响铃
     */
    public synchronized void onNewMessage(EMMessage message) {
        // When the SDK's isSlientMessage reports the message as silent, there is no notification
        // and no sound, and the count does not change.
        if (EMChatManager.getInstance().isSlientMessage(message)) {
            return;
        }
        showNotification(message, EasyUtils.isAppRunningForeground(context));
        remindUser(message);
    }

    /**
     * 离线消息：以最后一条消息提示一次
     */
    public synchronized void onNewMessages(List<EMMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        EMMessage last = messages.get(messages.size() - 1);
        if (EMChatManager.getInstance().isSlientMessage(last)) {
            return;
        }
        // Adds one less than the batch size, because showNotification adds the last one. For
        // example, 3 offline messages from a count of 0 give 2 here, then 3, so the default text
        // reads 3条新消息.
        messageCount += messages.size() - 1;
        showNotification(last, EasyUtils.isAppRunningForeground(context));
        remindUser(last);
    }

    /**
     * 显示通知；应用在前台时通知随即取消，只留下滚动提示
     */
    protected void showNotification(EMMessage message, boolean isForeground) {
        messageCount++;
        String title = infoProvider.getTitle(message);
        String ticker = infoProvider.getDisplayedText(message);
        // Passes 1 as the number of senders whatever the messages are, and the running count as
        // the message number.
        String content = infoProvider.getLatestText(message, 1, messageCount);
        if (content == null) {
            content = messageCount + "条新消息";
        }
        // The request code is always NOTIFY_ID and FLAG_UPDATE_CURRENT is set, so each
        // notification updates the one pending intent with the latest launch intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFY_ID,
                infoProvider.getLaunchIntent(message), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(infoProvider.getSmallIcon(message))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(ticker)
                .setContentIntent(contentIntent)
                .build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // In the foreground the notification is posted so its ticker shows, then cancelled at
        // once, so nothing stays in the shade.
        if (isForeground) {
            manager.notify(FOREGROUND_NOTIFY_ID, notification);
            manager.cancel(FOREGROUND_NOTIFY_ID);
        } else {
            manager.notify(NOTIFY_ID, notification);
        }
    }

    /**
     * 播放通知提示音
     */
    protected void remindUser(EMMessage message) {
        // Uses the system's default notification sound and skips the step when no ringtone can be
        // resolved.
        Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * 清除消息计数和通知
     */
    public void reset() {
        // Cancels only NOTIFY_ID, because the foreground id is cancelled as soon as it is posted.
        messageCount = 0;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
    }
}
