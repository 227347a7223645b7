/*
 * Holds the one helper for the customer-service chat. The constructor stores each new object as
 * the shared instance, and init builds the conversation provider and the notifier through factory
 * methods that a subclass supplies. init runs its steps in a fixed order: the notifier gets its
 * context before it gets an info provider, and listeners and onInit run only after both providers
 * exist. setHXId and setPassword pass straight to the conversation provider, so init must run
 * before them.
 */
package com.pribelio.doctor.hx.core.helper;

import android.content.Context;

import com.pribelio.doctor.hx.core.model.ConversationProvider;
import com.pribelio.doctor.hx.core.model.NotificationProvider;

/**
 * 环信（2.x）客服聊天的初始化基类，子类定制通知和本地数据；只有一个实例
 */
public abstract class HXBaseHelper {

    /**
     * Every constructor call overwrites this, so the last object built wins; it stays null until a
     * subclass object exists.
     */
    private static HXBaseHelper instance;

    protected Context appContext;
    protected ConversationProvider conversationProvider;
    private NotificationProvider notifier;

    public HXBaseHelper() {
        instance = this;
    }

    public static HXBaseHelper getInstance() {
        return instance;
    }

    /**
     * 初始化：本地数据、通知、监听，最后调用onInit
     */
    public synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        conversationProvider = createConversationProvider();
        notifier = createNotifier();
        notifier.init(appContext);
        notifier.setNotificationInfoProvider(createNotificationInfoProvider());
        initListeners();
        onInit();
    }

    protected void onInit() {
    }

    protected void initListeners() {
    }

    protected abstract ConversationProvider createConversationProvider();

    protected NotificationProvider createNotifier() {
        return new NotificationProvider();
    }

    protected abstract NotificationProvider.NotificationInfoProvider createNotificationInfoProvider();

    public NotificationProvider getNotifier() {
        return notifier;
    }

    public ConversationProvider getConversationProvider() {
        return conversationProvider;
    }

    public void setHXId(String hxId) {
        conversationProvider.saveHXId(hxId);
    }

    public void setPassword(String password) {
        conversationProvider.savePassword(password);
    }
}
