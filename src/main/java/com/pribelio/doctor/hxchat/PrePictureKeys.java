package com.pribelio.doctor.hxchat;

/**
 * 直播间预设图片的缓存key
 */
public class PrePictureKeys {

    /** ChatDataCache中预设图片列表（List<PrePictureEntity>）的key */
    public static final String PRE_PICTURE_KEY = "key_pre_picture_list";
}
