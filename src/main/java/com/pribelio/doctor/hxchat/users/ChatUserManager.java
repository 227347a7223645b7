/*
 * Manages the current user's profile, contact loading and connection-state listeners for the chat
 * layer. init must run before notifyConnectionState, since it creates the listener list and
 * prepares ContactFetcher; loadUsers passes ids to ContactFetcher and forwards its result to the
 * caller's callback.
 */
package com.pribelio.doctor.hxchat.users;

import android.content.Context;

import com.pribelio.doctor.hxchat.HxChatHelper;
import com.pribelio.doctor.hxchat.chatutil.ChatDefaults;
import com.pribelio.doctor.hxchat.entity.EaseUser;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人业务管理类
 */
public class ChatUserManager {

    private boolean initialized = false;
    private boolean loadingUsers = false;
    protected Context context = null;

    private String getDefaultNick() {
        return ChatDefaults.getInstance().getDefaultNick();
    }

    private String getDefaultAvatar() {
        return ChatDefaults.getInstance().getDefaultAvatar();
    }

    private EaseUser cachedUser;

    /**
     * Built once from the logged-in username, with the default nick (or the username when that is
     * null) and the default avatar; later calls return the same object even if the logged-in user
     * changes.
     */
    public synchronized EaseUser getCurrentUserInfo() {
        if (cachedUser == null) {
            String userName = EMClient.getInstance().getCurrentUser();
            cachedUser = new EaseUser(userName);
            String defaultNick = getDefaultNick();
            cachedUser.setNick(defaultNick != null ? defaultNick : userName);
            cachedUser.setAvatar(getDefaultAvatar());
        }
        return cachedUser;
    }

    // 加载联系人数据
    public void loadUsers(List<String> userIdList, final EMValueCallBack<List<EaseUser>> callback) {
        // While a load is in flight further calls are dropped and their callbacks never run; the
        // flag clears on success or error.
        if (!loadingUsers) {
            loadingUsers = true;
            ContactFetcher.getInstance().fetchUsers(userIdList, new EMValueCallBack() {
                public void onUsersLoaded(List<EaseUser> users) {
                    loadingUsers = false;
                    // Success reaches the callback only while the helper reports a login.
                    if (HxChatHelper.getInstance().isLoggedIn() && callback != null) {
                        callback.onSuccess(users);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    loadingUsers = false;
                    if (null != callback) {
                        callback.onError(i, s);
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    onUsersLoaded((List) o);
                }
            });
        }
    }

    private List<HxChatHelper.ConnectionListener> listeners;

    public void notifyConnectionState(boolean state) {
        for (HxChatHelper.ConnectionListener listener : listeners)
            listener.onConnectionChanged(state);
    }

    /**
     * Calling again does nothing; the result is always true.
     */
    public synchronized boolean init(Context context) {
        if (!initialized) {
            ContactFetcher.getInstance().init(context);
            listeners = new ArrayList<>();
            initialized = true;
        }
        return true;
    }
}
