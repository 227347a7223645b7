/*
 * Raw success listener that, while its ContactFragment is still attached, reloads the friends from
 * the database and then asks for the fans count again.
 */
package com.pribelio.doctor.fragment;

import com.pribelio.common.protocol.Request;

import java.lang.ref.WeakReference;

/**
 * 好友更新请求的回调：重新读取本地好友列表，再查询在线粉丝数。只弱引用页面。
 */
public class FriendActionListener implements Request.SuccessResponseListner {

    private final WeakReference<ContactFragment> fragmentRef;

    public FriendActionListener(ContactFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onSucess(int requestId, Object result) {
        ContactFragment fragment = fragmentRef.get();
        // A null getActivity() means the fragment is detached, so nothing is refreshed.
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        fragment.reloadFriends();
        fragment.requestFansCount();
    }
}
