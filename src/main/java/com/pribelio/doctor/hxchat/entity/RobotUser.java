/*
 * A contact whose username is lowered before storing, so "Bot" becomes "bot".
 */
package com.pribelio.doctor.hxchat.entity;

/**
 * 机器人实体类
 */
public class RobotUser extends EaseUser {
    public RobotUser(String username) {
        super(username.toLowerCase());
    }
}
