/*
 * Gives empty bodies for the user-removed and group-destroyed events, so a subclass overrides only
 * what it needs.
 */
package com.pribelio.doctor.hxchat.listener;

import com.hyphenate.EMGroupChangeListener;

/**
 * 群组事件监听的空实现，子类只需覆盖关心的事件
 */
public abstract class GroupEventAdapter implements EMGroupChangeListener {

    @Override
    public void onUserRemoved(String groupId, String groupName) {
    }

    @Override
    public void onGroupDestroyed(String groupId, String groupName) {
    }
}
