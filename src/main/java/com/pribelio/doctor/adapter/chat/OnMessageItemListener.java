/*
 * Callback the chat adapter invokes with the tapped image message's text as url.
 */
package com.pribelio.doctor.adapter.chat;

/**
 * 点击消息中的图片时回调，用于查看大图
 */
public interface OnMessageItemListener {
    void onImageClicked(String url);
}
