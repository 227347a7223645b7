package com.pribelio.doctor.hx.core.model;

/**
 * 环信客服聊天的本地数据：登录账号和密码
 */
public interface ConversationProvider {

    /**
     * 保存环信账号
     */
    boolean saveHXId(String hxId);

    /**
     * 保存环信密码
     */
    boolean savePassword(String password);
}
