/*
 * Shows one conversation's messages in a ListView inside a swipe-refresh container, through a
 * RightMessageAdapter. setConversation has to run first: it opens the conversation through the
 * EMClient chat manager and puts a new adapter on the list. Before that, refresh, resume and
 * scrollToPosition do nothing, because they check the adapter for null. getItem has no such check
 * and needs setConversation to have run.
 */
package com.pribelio.doctor.hxchat.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pribelio.doctor.R;
import com.pribelio.doctor.hxchat.adapter.RightMessageAdapter;
import com.pribelio.doctor.hxchat.chatutil.ChatRoomInitializer;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

public class EaseRightChatMessageList extends RelativeLayout{
	
	protected Context context;
	protected ListView listView;
	protected SwipeRefreshLayout swipeRefreshLayout;
	private RightMessageAdapter adapter;

	/**
	 * chat conversation
	 */
	protected EMConversation conversation;

	/**
	 * if it is group or chatroom or chat
	 */
	protected int chatType;

	/**
	 * username is either group id or chatroom id if chat is group chat or chat
	 * room chat
	 */
    protected String username;
	
	public EaseRightChatMessageList(Context context) {
		super(context);
		init(context);
	}

	public EaseRightChatMessageList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public EaseRightChatMessageList(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * All three constructors call this, so the swipe layout and list exist however the view is
	 * created.
	 */
	private void init(Context context) {
	    this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.ease_chat_message_list, this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
        listView = (ListView) findViewById(R.id.list);
	}
	
	public EMMessage getItem(int position) {
	    return adapter.getItem(position);
	}
	
	public void refresh() {
		if (adapter != null) {
			adapter.refresh();
		}
	}
	
	public void setConversation(String username, int chatType) {
        this.chatType = chatType;
        this.username = username;
        // The int chatType is converted to the SDK conversation type, and true asks for the
        // conversation to be created if it does not exist yet.
        conversation = EMClient.getInstance().chatManager().getConversation(username, ChatRoomInitializer.toConversationType(chatType), true);
		// A new adapter is built on each call, so calling this again binds the list to the new
		// username and chat type.
		adapter = new RightMessageAdapter(context, null, listView, username, chatType);
		listView.setAdapter(adapter);
	}

	public void resume() {
		if (adapter != null) {
			adapter.resume();
		}
	}

	public void scrollToPosition(int position) {
		if (adapter != null) {
			adapter.scrollToPosition(position);
		}
	}

	public ListView getListView() {
		return listView;
	}

	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return swipeRefreshLayout;
	}
}
