/*
 * Declares how an adapter can report extra row view types, map a message to one, and build its
 * row.
 */
package com.pribelio.doctor.hxchat.view.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

public interface ChatRowProvider {
    public int getViewTypeCount();

    public int getViewType(EMMessage message);

    public EaseChatRow createChatRow(EMMessage message, int position, BaseAdapter adapter);
}
