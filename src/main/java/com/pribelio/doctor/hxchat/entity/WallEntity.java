/*
 * Carries one question-wall entry (user, text, avatar, voice file and duration) between Android
 * components by writing its eight fields to a Parcel and reading them back in the same order.
 * toString lists every field for logging.
 */
package com.pribelio.doctor.hxchat.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 追问墙的数据实体类
 */
public class WallEntity implements Parcelable{
    /**
     * 用户名
     */
    public String username;
    /**
     * 问题的内容
     */
    public String content;
    /**
     * 头像的网络地址
     */
    public String avatar;
    /**
     * 语音的时长
     */
    public int duration;
    /**
     * 发送的消息内容
     */
    public String sendMessageContent;
    /**
     * 语音文件的本地路径
     */
    public String sendVoiceFilePath;
    /**
     * 用户的id
     */
    public String userId;
    /**
     * 是否为提问
     */
    public int isAsk;

    public WallEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, which differs from the
     * declaration order; changing one side without the other shifts every later value.
     */
    protected WallEntity(Parcel in) {
        username = in.readString();
        content = in.readString();
        avatar = in.readString();
        isAsk = in.readInt();
        sendMessageContent = in.readString();
        sendVoiceFilePath = in.readString();
        duration = in.readInt();
        userId = in.readString();
    }

    /**
     * Android uses this to rebuild WallEntity objects and arrays from a Parcel; it must stay
     * public static final and be named CREATOR.
     */
    public static final Creator<WallEntity> CREATOR = new Creator<WallEntity>() {
        @Override
        public WallEntity createFromParcel(Parcel in) {
            return new WallEntity(in);
        }

        @Override
        public WallEntity[] newArray(int size) {
            return new WallEntity[size];
        }
    };

    @Override
    public String toString() {
        return "WallEntity{" +
                "username='" + username + '\'' +
                ", content='" + content + '\'' +
                ", avatar='" + avatar + '\'' +
                ", isAsk=" + isAsk +
                ", sendMessageContent='" + sendMessageContent + '\'' +
                ", sendVoiceFilePath='" + sendVoiceFilePath + '\'' +
                ", duration=" + duration +
                ", userId='" + userId + '\'' +
                '}';
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is username, content, avatar, isAsk, sendMessageContent, sendVoiceFilePath, duration,
     * userId; a new field must go at the same position here and in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(content);
        dest.writeString(avatar);
        dest.writeInt(isAsk);
        dest.writeString(sendMessageContent);
        dest.writeString(sendVoiceFilePath);
        dest.writeInt(duration);
        dest.writeString(userId);
    }
}
