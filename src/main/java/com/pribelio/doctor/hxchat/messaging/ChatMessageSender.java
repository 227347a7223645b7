/*
 * Sends CMD messages to a chat room telling others the user started or stopped typing text or
 * voice. A single shared instance remembers the last state sent for each input mode so that
 * sendInputStatus sends only changes.
 */
package com.pribelio.doctor.hxchat.messaging;

import com.pribelio.common.util.LogUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;

/**
 * 负责发送输入状态的CMD消息
 */
public class ChatMessageSender {

    private static ChatMessageSender instance;
    private boolean textTyping, voiceTyping;

    private ChatMessageSender() {
    }

    public static ChatMessageSender getInstance() {
        synchronized (ChatMessageSender.class) {
            if (instance == null)
                instance = new ChatMessageSender();
        }
        return instance;
    }

    /**
     * Sends an end signal for text and for voice; each goes out only if that mode was last
     * reported as typing.
     */
    public void sendTypingEnd(String talkToId) {
        sendInputStatus(talkToId, TYPE_TEXT, true);
        sendInputStatus(talkToId, TYPE_VOICE, true);
    }

    private static final int TYPE_TEXT = 0;
    private static final int TYPE_VOICE = 1;

    /**
     * For example, with textTyping false a call with isInputEnd true returns at once, while a call
     * with false sends "typing" and sets textTyping true. An inputMode other than 0 or 1 skips
     * both checks, is always sent and updates no state.
     */
    public void sendInputStatus(String talkToId, int inputMode, boolean isInputEnd) {
        // 状态没有变化时不重复发送
        if (inputMode == TYPE_TEXT) {
            if ((isInputEnd && !textTyping) || (!isInputEnd && textTyping))
                return;
        }

        if (inputMode == TYPE_VOICE) {
            if ((isInputEnd && !voiceTyping) || (!isInputEnd && voiceTyping))
                return;
        }

        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setChatType(EMMessage.ChatType.ChatRoom);
        String content = isInputEnd ? "typeEnd" : "typing";
        EMCmdMessageBody cmdBody = new EMCmdMessageBody(content);
        message.addBody(cmdBody);
        message.setTo(talkToId);
        message.setAttribute("inputType", inputMode);
        EMClient.getInstance().chatManager().sendMessage(message);

        LogUtil.error("luwei", content + "|" + inputMode + "|" + message.getFrom() + "|" + message.getTo());

        if (inputMode == TYPE_TEXT)
            textTyping = !isInputEnd;
        else if (inputMode == TYPE_VOICE)
            voiceTyping = !isInputEnd ? true : false;
    }
}
