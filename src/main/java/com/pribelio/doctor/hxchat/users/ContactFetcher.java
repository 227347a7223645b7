/*
 * Builds chat contact profiles locally, with no lookup anywhere: fetchUsers makes one EaseUser per
 * id, uses the id as its nickname, and calls onSuccess before returning. The shared instance is
 * created lazily under the class lock, and init does nothing, so calls need no order.
 */
package com.pribelio.doctor.hxchat.users;

import android.content.Context;

import com.hyphenate.EMValueCallBack;
import com.pribelio.doctor.hxchat.entity.EaseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取聊天联系人资料。没有联系人资料服务，联系人以用户名为昵称
 */
public class ContactFetcher {

    private static ContactFetcher instance;

    public static synchronized ContactFetcher getInstance() {
        if (instance == null) {
            instance = new ContactFetcher();
        }
        return instance;
    }

    /**
     * 没有联系人资料服务，无需准备
     */
    public void init(Context context) {
    }

    /**
     * 回调中得到List<EaseUser>，与userIds一一对应
     */
    public void fetchUsers(List<String> userIds, EMValueCallBack<List<EaseUser>> callback) {
        // The result keeps the input order and any duplicate ids. An empty list still calls
        // onSuccess, with an empty list.
        List<EaseUser> users = new ArrayList<>();
        for (String userId : userIds) {
            EaseUser user = new EaseUser(userId);
            user.setNick(userId);
            users.add(user);
        }
        callback.onSuccess(users);
    }
}
