/*
 * Customizes the chat SDK helper. It registers an event listener for incoming messages and
 * receipts and supplies the title, icon, text and launch intent of message notifications. It also
 * decides when a new message raises a notification and provides the conversation helper. The
 * listener passes new and offline messages to the notifier unless the feedback chat screen is on
 * top. On receipt events it marks messages as delivered or read.
 */
package com.pribelio.doctor.hx;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;
import com.pribelio.doctor.R;
import com.pribelio.doctor.chat.ActivityStack;
import com.pribelio.doctor.hx.activity.HXFeedbackActivity;
import com.pribelio.doctor.hx.core.helper.HXBaseHelper;
import com.pribelio.doctor.hx.core.model.ConversationProvider;
import com.pribelio.doctor.hx.core.model.NotificationProvider;
import com.pribelio.doctor.hx.util.HXMessageUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * 此类是覆盖环信内置的一些功能,对于采用环信中的一些原有功能可不做任何处理
 */
public class HxMessageHandler extends HXBaseHelper {

    protected EMEventListener eventListener = null;

    /**
     * 注册监听消息事件
     */
    private void registerListener() {
        eventListener = new EMEventListener() {
            private BroadcastReceiver receiver = null;
            @Override
            public void onEvent(EMNotifierEvent event) {
                // message is set only when the event data is a single EMMessage; offline events
                // carry a list instead.
                EMMessage message = null;
                if (event.getData() instanceof EMMessage)
                    message = (EMMessage) event.getData();

                switch (event.getEvent()) {
                    case EventNewMessage: // 普通消息
                        // No notification is raised while HXFeedbackActivity is the top screen.
                        if(!ActivityStack.getInstance().isTopActivity(HXFeedbackActivity.class)){
                            getInstance().getNotifier().onNewMessage(message);
                        }
                        break;
                    case EventOfflineMessage: // 离线消息
                        if(!ActivityStack.getInstance().isTopActivity(HXFeedbackActivity.class)){
                            // Offline event data is a list of messages, cast without a type check.
                            List<EMMessage> offlineMessages = (List<EMMessage>) event.getData();
                            getInstance().getNotifier().onNewMessages(offlineMessages);
                        }
                        break;
                    case EventDeliveryAck: // 已送达回执

                        // Receipt events set the delivered or acknowledged flag on the message the
                        // event carries.
                        message.setDelivered(true);

                        break;
                    case EventReadAck:  // 已读回执
                        message.setAcked(true);

                        break;
                    default:
                        break;
                }
            }
        };
        EMChatManager.getInstance().registerEventListener(eventListener);
    }

    @Override
    protected void onInit() {
        super.onInit();
    }
    /**
     * Reads the JSON attribute msgtype and returns true only when it has a choice key. Any
     * exception while reading it, such as a missing attribute, gives false.
     */
    public boolean hasChoice(EMMessage emMessage){
        try {
            JSONObject object = emMessage.getJSONObjectAttribute("msgtype");
            if(object.has("choice"))
                return true;
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The event listener is registered after the base class listeners are set up.
        registerListener();
    }

    /**
     * 自定义消息提示选项匹配
     */
    @Override
    protected NotificationProvider.NotificationInfoProvider createNotificationInfoProvider() {
        return new NotificationProvider.NotificationInfoProvider() {
            @Override
            public String getLatestText(EMMessage message, int preNumber, int currentNumber) {
                // Returns null for every message.
                return null;
            }

            @Override
            public String getTitle(EMMessage message) {
                return "康友客服";
            }

            @Override
            public int getSmallIcon(EMMessage message) {
                return R.mipmap.ic_launcher;
            }

            @Override
            public String getDisplayedText(EMMessage message) {
                // The notification text is the message digest. For text messages, each bracketed
                // run of two or three characters, such as [ab] or [abc], is replaced by a fixed
                // placeholder.
                String temp = HXMessageUtils.getMessageDigest(message, appContext);
                if (message.getType() == EMMessage.Type.TXT) {
                    temp = temp.replaceAll("\\[.{2,3}\\]", "[表情]");
                }
                return temp;

            }

            @Override
            public Intent getLaunchIntent(EMMessage message) {
                // Notifications open the feedback screen. For one-to-one chats, the intent also
                // carries the sender's id and a from-notification flag, and the notifier is reset;
                // other chat types get no extras.
                Intent intent = new Intent(appContext, HXFeedbackActivity.class);

                if (message.getChatType() == EMMessage.ChatType.Chat) {
                    intent.putExtra("userId", message.getFrom());
                    intent.putExtra("isFromNotification",true);
                    getInstance().getNotifier().reset();
                }
                return intent;
            }
        };
    }

    /**
     * 自定义新消息的通知处理，静默消息不提示
     */
    @Override
    public NotificationProvider createNotifier() {
        return new NotificationProvider() {
            @Override
            public synchronized void onNewMessage(EMMessage message) {
                // Silent messages never notify. When the app is in the foreground, the notification is
                // shown with true and remindUser is skipped.
                if(!EMChatManager.getInstance().isSlientMessage(message)){
                    if(!(EasyUtils.isAppRunningForeground(context))) {
                        showNotification(message, false);
                        remindUser(message);
                    }else{
                        showNotification(message,true);
                    }
                }
            }
        };
    }

    @Override
    protected ConversationProvider createConversationProvider() {
        // Supplies the HXConversationHelper that getHelper casts back.
        return new HXConversationHelper(appContext);
    }

    public HXConversationHelper getHelper(){
        // Casts the inherited conversationProvider to the HXConversationHelper built in
        // createConversationProvider; getConversationProvider returns this same object.
        return (HXConversationHelper)conversationProvider;
    }

    @Override
    public ConversationProvider getConversationProvider() {
        return getHelper();
    }
}
