/*
 * Builds and posts the doctor app's system notifications for chat, consultation, plan and
 * send-failure events through one lazily created shared instance. Each public notify method turns
 * a sender name and message into short texts, choosing the wording from the message's numeric type
 * codes. Most then call showNextNotification, which rotates ids 1 to 5 so these notices reuse only
 * five slots; send failures use a fixed id through showNotification. Both paths post through
 * postNotification and then wake the screen. The notify counter is instance state shared by every
 * caller of the singleton.
 */
package com.pribelio.doctor.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.pribelio.common.BasePribeLioApp;
import com.pribelio.common.util.LogUtil;
import com.pribelio.doctor.R;
import com.pribelio.doctor.activity.WelcomeActivity;
import com.pribelio.doctor.app.DoctorApplication;
import com.pribelio.doctor.bean.FreeChatEvaluateBean;
import com.pribelio.doctor.protocol.bean.ChatMsg;
import com.pribelio.doctor.protocol.bean.PlanMsgContentEntity;
import com.pribelio.doctor.utils.AppUtils;
import com.pribelio.doctor.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：通知管理类<br>
 */

public class NotificationHelper extends ContextHolder {

    /**
     * Next id for rotating notifications; showNextNotification keeps it within 1..maxNotifyId
     * before each use.
     */
    private int notifyId = 1;
    private int maxNotifyId = 5;
    private static NotificationHelper instance;
    /**
     * Fixed id just above the rotating range, 5 + 1 = 6, so a send-failure notice never collides
     * with chat notices and each new failure replaces the previous one. It relies on maxNotifyId
     * being declared first: field initializers run in order, and reordering them would read
     * maxNotifyId as 0 and give id 1.
     */
    private int sendFailId = maxNotifyId + 1;

    /**
     * Creates the single instance on first call under the class lock and gives it the application
     * context, so later calls share that context and the id counter.
     */
    public static NotificationHelper getInstance() {
        synchronized (NotificationHelper.class) {
            if (instance == null) {
                instance = new NotificationHelper();
                instance.setContext(DoctorApplication.getInstance2());
            }
        }
        return instance;
    }

    /**
     * Posts under the given id and then wakes the screen, so every notice posted by this class
     * turns the display on.
     */
    private void showNotification(int notifyId, Intent intent, CharSequence contentTitle, CharSequence contentText,
            CharSequence tickerText, boolean showTicker) {
        postNotification(notifyId, intent, contentTitle, contentText, tickerText, showTicker);
        AppUtils.wakeScreen(BasePribeLioApp.getInstance());
    }

    /**
     * 描述：显示通知，通知id在1到maxNotifyId之间循环使用
     */
    private void showNextNotification(Intent intent, CharSequence contentTitle, CharSequence contentText,
            CharSequence tickerText, boolean showTicker) {
        // Wraps before use rather than after: after posting id 5 the counter is 6, and the next
        // call resets it to 1, replacing any notification still showing under id 1.
        if (notifyId > maxNotifyId) {
            notifyId = 1;
        }
        showNotification(notifyId, intent, contentTitle, contentText, tickerText, showTicker);
        notifyId++;
    }

    /**
     * The parameters do not land in their named places: contentTitle becomes the ticker,
     * contentText the shown title and tickerText the shown body. For example notifyChatMessage
     * passes (name + ':' + text, name, text), so the name is shown as title and the text as body.
     */
    private void postNotification(int notifyId, Intent intent, CharSequence contentTitle, CharSequence contentText,
            CharSequence tickerText, boolean showTicker) {
        // Each content intent uses the notification's id as its request code, so every notification
        // keeps its own extras and opens its own chat.
        NotificationManager nm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // 点开系统上方的通知的intent
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The full-screen intent wraps an empty Intent under fixed request code 1 and is set with
        // highPriority false.
        PendingIntent fullScreen = PendingIntent.getActivity(mContext, 1, new Intent(),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Calls passing showTicker true (only notifyRealtimeConsult) leave defaults unset, so that
        // notice has no default sound, vibration or lights.
        Notification notification = new NotificationCompat.Builder(mContext).setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                .setFullScreenIntent(fullScreen, false)
                .setContentIntent(contentIntent).setContentTitle(contentText).setContentText(tickerText)
                .setAutoCancel(true)
                .setTicker(contentTitle).build();
        // 调用系统的声音提示
        if (!showTicker)
            notification.defaults = Notification.DEFAULT_ALL;
        // Assigning flags replaces whatever flags the builder set with auto-cancel alone, so
        // tapping removes the notice.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Cancelling first makes a reused id post a fresh notification instead of updating the old
        // one in place.
        nm.cancel(notifyId);
        nm.notify(notifyId, notification);
    }

    /**
     * 显示消息发送失败状态
     */
    public void notifySendFailed(Intent intent) {
        String title = mContext.getString(R.string.app_name);
        // Shows the app name as title and '消息发送失败' as body under sendFailId, skipping the
        // rotation.
        showNotification(sendFailId, intent, "消息发送失败", title, "消息发送失败", false);
    }

    public void notifyConsultRecord(Intent intent, String fromName) {
        String title = fromName + ":";
        String subTitle = mContext.getString(R.string.consult_column_get_record_title_text);
        // The ticker is name, colon and the record title; the name is shown as title and the
        // record text as body.
        showNextNotification(intent, title + subTitle, fromName, subTitle, false);
    }

    /**
     * 描述：显示消息类通知
     */
    public void notifyChatMessage(Intent intent, String fromName, ChatMsg msg) {
        String title = fromName + ":";
        String subTitle = "";
        // The subtitle stays empty for msgType values not listed here, so such messages show only
        // the sender name.
        switch (msg.getMsgType()) {
            // msgType 7 picks wording by contentType: 12 and 11 get fixed labels, 1–10, 13 and 101
            // show the raw content, and any other value gets the upgrade prompt.
            case 7: {
                switch (msg.getContentType()) {
                    case 12:
                        subTitle = "[用户评价]";
                        break;
                    case 11:
                        subTitle = "刚刚赞赏了您";
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        subTitle = msg.getMsgContent();
                        break;
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 13:
                    case 101:
                        subTitle = msg.getMsgContent();
                        break;
                    default:
                        subTitle = "不支持的消息类型，请升级到新版本后查看";
                        break;
                }
                break;
            }
            // msgType 102 carries JSON whose 'text' field is shown. Empty content or unparseable
            // JSON keeps '发来一条消息', while valid JSON lacking 'text' gives an empty subtitle, since
            // optString returns an empty string.
            case 102:
                subTitle = "发来一条消息";
                if (!TextUtils.isEmpty(msg.getMsgContent())) {
                    JSONObject jo = null;
                    try {
                        jo = new JSONObject(msg.getMsgContent());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jo != null) {
                        subTitle = jo.optString("text");
                    }
                }
                break;
            case 1:
                subTitle = msg.getMsgContent();
                break;
            case 2:
                subTitle = mContext.getString(R.string.notification_pic_text);
                break;
            case 3:
                subTitle = mContext.getString(R.string.notification_voice_text);
                break;
        }
        showNextNotification(intent, title + subTitle, fromName, subTitle, false);
    }

    /**
     * Builds but does not post a notice that opens WelcomeActivity; it bypasses the id rotation,
     * the screen wake-up and postNotification's placement of texts.
     */
    public Notification buildForegroundNotification() {
        Intent intentt = new Intent(mContext, WelcomeActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intentt, 0);

        return new NotificationCompat.Builder(mContext).setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(pendingIntent).setContentTitle(mContext.getString(R.string.app_name)).setContentText("正在运行中")
                .setTicker(mContext.getString(R.string.app_name) + "运行中").build();
    }

    public void notifyMessageFrom(Intent intent, String fromName) {
        String title = fromName;
        String appName = mContext.getString(R.string.app_name);
        String tickerText = fromName;
        // The sender name is both ticker and body; the app name is the shown title.
        showNextNotification(intent, title, appName, tickerText, false);
    }

    public void notifyQuickFreeMessage(Intent intent, String fromName, ChatMsg msg) {
        String content = fromName + "：";
        // Starts true so every branch notifies unless the evaluation case clears it; unknown
        // msgType values still notify with just 'name：'.
        boolean shouldNotify = true;
        LogUtil.verbose("dev", "showQuickFreeMsgNotify:msgContent--"+msg.getMsgContent()+msg.getIsVisiable());
        switch (msg.getMsgType()) {
            case 1:
                content += msg.getMsgContent();
                break;
            case 2:
                content += mContext.getString(R.string.notification_pic_text);
                break;
            case 3:
                content += mContext.getString(R.string.notification_voice_text);
                break;
            case 7: {
                switch (msg.getContentType()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        content += msg.getMsgContent();
                        shouldNotify = true;
                        break;
                    case 10:
                        FreeChatEvaluateBean bean = JsonUtils.fromJson(msg.getMsgContent(), FreeChatEvaluateBean.class);
                        if (bean != null) {
                            // Scores arrive in hundredths and are rounded to one decimal before
                            // the threshold: 399 gives 3.99, round(39.9) = 40, so 4.0 notifies;
                            // 389 gives 3.89, round(38.9) = 39, so 3.9 is suppressed.
                            float score = bean.getScore() / 100.0f;
                            score = Math.round(score * 10);
                            score /= 10;
                            LogUtil.verbose("dev", "新评价----"+score);
                            // 低于4分的评价不通知
                            if (score >= 4) {
                                content += "[用户评价]";
                                shouldNotify = true;
                            } else {
                                shouldNotify = false;
                            }
                        } else {
                            // Content that does not parse into a bean also suppresses the notice.
                            shouldNotify = false;
                        }
                        break;
                    default:
                        content += "不支持的消息类型，请升级到新版本后查看";
                        shouldNotify = true;
                        break;
                }
            }
            break;
            // msgType 8 recognises only contentType 9, as a reward; any other value gets the
            // upgrade prompt.
            case 8: {
                switch (msg.getContentType()) {
                    case 9:
                        content += "刚刚赞赏了您";
                        break;
                    default:
                        content += "不支持的消息类型，请升级到新版本后查看";
                        break;
                }
            }
            break;
        }
        if (shouldNotify) {  // 如果能进行通知
            String title = "您有极速咨询消息，请尽快查看!";
            String desc = "您有极速咨询消息，请尽快查看!";
            // Ticker and shown title are both the fixed prompt, and content becomes the body.
            showNextNotification(intent, title, desc, content, false);
        }
    }

    /**
     * 描述：实时咨询通知
     */
    public void notifyRealtimeConsult(Intent intent, String fromName) {
        String title = fromName + "向您发起了即时咨询，请尽快进入app查看。";
        String tickerText = mContext.getString(R.string.app_name);
        // Passes showTicker true, so this notice posts without default sound, vibration or lights;
        // the app name is the shown title and the sentence is both ticker and body.
        showNextNotification(intent, title, tickerText, title, true);
    }

    /**
     * 描述：电话咨询消息通知
     */
    public void notifyPhoneConsultMessage(Intent intent, String fromName, ChatMsg msg) {
        String content = fromName + "：";
        // Unknown msgType values keep only 'name：'; this method has no suppression case and always
        // notifies.
        switch (msg.getMsgType()) {
            case 1:
                content += msg.getMsgContent();
                break;
            case 2:
                content += mContext.getString(R.string.notification_pic_text);
                break;
            case 3:
                content += mContext.getString(R.string.notification_voice_text);
                break;
            case 7: {
                switch (msg.getContentType()) {
                    case 1:
                        content += "[用户评价]";
                        break;
                    case 3:
                        // contentType 3 here and 2 below overwrite content, dropping the name
                        // prefix.
                        content = "[咨询已取消]";
                        break;
                    case 4:
                    case 5:
                    case 6:
                        content += msg.getMsgContent();
                        break;
                    case 2:
                        content = "刚刚赞赏了您";
                        break;
                    default:
                        content += "不支持的消息类型，请升级到新版本后查看";
                        break;
                }
            }
            break;
        }
        String title = "您有电话咨询消息，请尽快查看!";
        String desc = "您有电话咨询消息，请尽快查看!";
        showNextNotification(intent, title, desc, content, false);
    }

    public void notifyPlanMessage(Intent intent, String fromName, ChatMsg msg) {
        String title = fromName + ":";
        String content = "";
        // Plan messages nest a second message as JSON inside msgContent; nothing is shown unless
        // both the outer entity and its inner content parse.
        PlanMsgContentEntity entity = JsonUtils.fromJson(msg.getMsgContent(), PlanMsgContentEntity.class);
        if (entity != null) {
            PlanMsgContentEntity.MsgContentEntity bean = entity.getMsgContent();
            if (bean != null) {
                int msgType = entity.getMsgType();
                // Inner msgType 0 picks wording from the inner bean's type, while 1 uses the outer
                // ChatMsg's contentType yet still reads the inner text. Any other value, or an
                // unlisted type, leaves content empty, so the notice shows only the name.
                if (msgType == 0) {
                    switch (bean.getType()) {
                        case 1:
                            content = bean.getText();
                            break;
                        case 2:
                            content = mContext.getString(R.string.notification_pic_text);
                            break;
                        case 3:
                            content = mContext.getString(R.string.notification_voice_text);
                            break;
                        case 4:
                            content = bean.getText();
                            if (TextUtils.isEmpty(content)) {
                                content = "发来一条消息";
                            }
                            break;
                    }
                } else if (msgType == 1) {
                    switch (msg.getContentType()) {
                        case 2:
                            content = bean.getText();
                            break;
                        case 4:
                            content = bean.getText();
                            break;
                    }
                }
                showNextNotification(intent, title + content, fromName, content, false);
            }
        }
    }

}
