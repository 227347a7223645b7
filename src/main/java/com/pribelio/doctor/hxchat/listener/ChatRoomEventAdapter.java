/*
 * Implements the SDK chat-room listener with empty bodies for these four room events, so a
 * subclass overrides only the ones it needs. Being abstract, the class cannot be created directly.
 */
package com.pribelio.doctor.hxchat.listener;

import com.hyphenate.EMChatRoomChangeListener;

/**
 * 聊天室事件监听的空实现，子类只需覆盖关心的事件
 */
public abstract class ChatRoomEventAdapter implements EMChatRoomChangeListener {

    @Override
    public void onChatRoomDestroyed(String roomId, String roomName) {
    }

    @Override
    public void onMemberJoined(String roomId, String participant) {
    }

    @Override
    public void onMemberExited(String roomId, String roomName, String participant) {
    }

    @Override
    public void onRemovedFromChatRoom(String roomId, String roomName, String participant) {
    }
}
