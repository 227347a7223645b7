/*
 * Shows a big-expression message exactly like a text message, because it inherits all of
 * EaseChatRowText's behaviour and only adds a constructor.
 */
package com.pribelio.doctor.hxchat.view.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

/**
 * 大表情消息。直播间没有大表情图片，按文字消息显示表情名称
 */
public class EaseChatRowBigExpression extends EaseChatRowText {

    public EaseChatRowBigExpression(Context context, EMMessage message, int position, BaseAdapter adapter, boolean isSender, String toName) {
        super(context, message, position, adapter, isSender, toName);
    }
}
