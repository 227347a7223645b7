/*
 * Global mutable static fields with no synchronization. Every reader sees whatever was written
 * last.
 */
package com.pribelio.doctor.state;

/**
 * 当前打开的聊天：聊天页进入时设置、退出时清除，消息服务据此决定是否发通知
 */
public class ChatState {
    public static boolean isChatting;
    public static long friendClientId;
    public static long sheetId;
}
