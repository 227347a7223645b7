/*
 * Feeds a list view with every message of one conversation. The constructor uses the given
 * conversation, or fetches one from the SDK by user name and chat type, then copies its messages
 * into the base adapter's list. refresh, resume and scrollToPosition all go through reload. reload
 * posts to the main thread, rereads every message from the conversation, and can move the
 * selection.
 */
package com.pribelio.doctor.hxchat.adapter;

import android.content.Context;
import android.widget.ListView;

import com.pribelio.common.util.HandlerDispatcher;
import com.pribelio.doctor.hxchat.chatutil.ChatRoomInitializer;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

/**
 * 显示一个会话的全部消息，消息取自SDK中的会话
 */
public class RightMessageAdapter extends EaseMessageAdapter {

    private final EMConversation conversation;
    private final ListView listView;

    /**
     * @param conversation 为null时按username和chatType取会话
     */
    public RightMessageAdapter(Context context, EMConversation conversation, ListView listView, String username, int chatType) {
        super(context, username, conversation, listView);
        // The super call receives the conversation as passed, which may be null; only this field
        // holds the fetched one.
        this.conversation = conversation != null ? conversation : EMClient.getInstance().chatManager()
                .getConversation(username, ChatRoomInitializer.toConversationType(chatType), true);
        this.listView = listView;
        getMessages().addAll(this.conversation.getAllMessages());
    }

    /**
     * 从会话重新读取消息并刷新，可在任意线程调用
     */
    public void refresh() {
        reload(-1);
    }

    /**
     * 有新消息：刷新并滚动到最后一条
     */
    public void resume() {
        reload(Integer.MAX_VALUE);
    }

    /**
     * 刷新并滚动到指定位置
     */
    public void scrollToPosition(int position) {
        reload(position);
    }

    private void reload(final int selection) {
        HandlerDispatcher.postOnMain(new Runnable() {
            @Override
            public void run() {
                getMessages().clear();
                getMessages().addAll(conversation.getAllMessages());
                notifyDataSetChanged();
                // A negative selection, as refresh passes with -1, only reloads. Larger values are
                // clamped to the last row, so resume's MAX_VALUE with 20 messages selects row 19.
                if (selection >= 0) {
                    listView.setSelection(Math.min(selection, getCount() - 1));
                }
            }
        });
    }

    @Override
    public EMMessage getItem(int position) {
        return getMessage(position);
    }
}
