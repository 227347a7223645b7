package com.pribelio.doctor.hxchat.entity;

import java.io.Serializable;

/**
 * 图片数据实体类
 */
public class PrePictureEntity implements Serializable {
    /**
     * 图片的网络地址
     */
    public String url;
    /**
     * 图片的本地的存储地址
     */
    public String localPath;
}
