/*
 * Holds one emoji's data: an id, a code and a Type set by the three-argument constructor, plus a
 * name, icon path and order filled in later through setters. EmojiconGroup collects these objects
 * under a single type.
 */
package com.pribelio.doctor.hxchat.entity;

/**
 * emojicon entity
 */
public class EaseEmojicon {
    private int emojiId;
    private String name;
    private String emojiCode;
    private String bigIconUrl;
    private String bigIconPath;
    private String iconPath;
    /**
     * Position among emojis; stays 0 until setOrder is called.
     */
    private int order;
    private Type emojiType;

    public EaseEmojicon() {
    }

    public EaseEmojicon(int emojiId, String emojiCode, Type emojiType) {
        this.emojiId = emojiId;
        this.emojiCode = emojiCode;
        this.emojiType = emojiType;
    }

    /**
     * EmojiconGroup stores one of these same values, so a group and the emojis in it can be
     * matched by type.
     */
    public enum Type {
        NORMAL,//normal emoji
        BIG_EXPRESSION
    }

    public int getEmojiId() {
        return emojiId;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public int getOrder() {
        return order;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmojiCode() {
        return emojiCode;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getBigIconPath() {
        return bigIconPath;
    }

    public String getBigIconUrl() {
        return bigIconUrl;
    }

    public String getName() {
        return name;
    }

}
