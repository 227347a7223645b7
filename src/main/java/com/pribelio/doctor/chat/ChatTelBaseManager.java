/*
 * Base for the telephone-consultation managers. It keeps one event listener, replaced by each
 * setListener call, through which added, updated or loaded chat records and call state changes can
 * be reported; the ContextHolder base supplies the context.
 */
package com.pribelio.doctor.chat;

import com.pribelio.doctor.db.bean.ChatHistoryDbBean;

public class ChatTelBaseManager extends ContextHolder {

    /**
     * Null until setListener is called. Subclasses read it directly because it is protected.
     */
    protected ChatTelEventListener listener;

    /**
     * 设置监听
     * @param listener
     */
    public void setListener(ChatTelEventListener listener) {
        this.listener = listener; 
    }


    public interface ChatTelEventListener {

        /**
         * 插入一条聊天记录
         */
        void onMessageAdded(String userId, String clientId, String clientName, boolean isMsgFromCur, long msgId, int flag, long type, long createTime, long content);

        /**
         * 更新一条聊天记录
         */
        void onMessageUpdated(String userId, String clientId, String clientName, boolean isMsgFromCur, long msgId, int flag, long type, long createTime, long content);

        /**
         * 加载聊天记录
         * @param dbBean
         */
        void onHistoryLoaded(ChatHistoryDbBean dbBean);

        /**
         * 通话状态变化
         */
        void onCallStateChanged(long userId, int callId, int status, int leftAmount, String statusDesc);

    }

}
