/*
 * Reduces a chat message to a short text. Text messages give their own text, images and voice give
 * a localized label, and any other type gives an empty string.
 */
package com.pribelio.doctor.hx.util;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.pribelio.doctor.R;

/**
 * 环信客服消息的工具方法
 */
public class HXMessageUtils {

    /**
     * 消息摘要：文字消息显示文字，图片和语音显示类型
     */
    public static String getMessageDigest(EMMessage message, Context context) {
        switch (message.getType()) {
            case TXT:
                // The cast relies on TXT messages carrying a TextMessageBody.
                return ((TextMessageBody) message.getBody()).getMessage();
            case IMAGE:
                return context.getString(R.string.picture);
            case VOICE:
                return context.getString(R.string.voice_prefix);
            default:
                return "";
        }
    }
}
