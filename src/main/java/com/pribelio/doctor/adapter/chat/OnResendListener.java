/*
 * Receives the failed row's position, type, content and timestamp, so the caller can rebuild and
 * resend the message.
 */
package com.pribelio.doctor.adapter.chat;

/**
 * 点击发送失败的消息时回调，用于重发
 */
public interface OnResendListener {
    void onSendFailure(int position, int msgType, String msgStr, long timeStamp);
}
