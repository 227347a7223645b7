/*
 * Keeps one lazily created helper for the live-room chat. It starts the chat SDK and remembers the
 * logged-in user name. Login state is only whether setCurrentUser last stored a non-null name, so
 * passing null makes isLoggedIn return false.
 */
package com.pribelio.doctor.hxchat;

import android.content.Context;

import com.pribelio.doctor.hxchat.chatutil.ChatRoomInitializer;

/**
 * 直播间聊天（环信3.x）的初始化和当前登录用户
 */
public class HxChatHelper {

    /**
     * 聊天服务器连接状态的监听
     */
    public interface ConnectionListener {
        void onConnectionChanged(boolean connected);
    }

    private static HxChatHelper instance;

    private String currentUser;

    private HxChatHelper() {
    }

    public static synchronized HxChatHelper getInstance() {
        if (instance == null) {
            instance = new HxChatHelper();
        }
        return instance;
    }

    /**
     * 应用启动时初始化聊天SDK
     */
    public void init(Context context) {
        ChatRoomInitializer.initChatSdk(context);
    }

    /**
     * 登录聊天服务器成功后记录当前用户
     */
    public synchronized void setCurrentUser(String userName) {
        currentUser = userName;
    }

    public synchronized boolean isLoggedIn() {
        return currentUser != null;
    }
}
