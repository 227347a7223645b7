/*
 * Groups a list of emojis under one EaseEmojicon.Type and a page index, as a plain holder with no
 * checks.
 */
package com.pribelio.doctor.hxchat.entity;

import java.util.List;

/**
 * emojicon group entity
 */
public class EmojiconGroup {
    private EaseEmojicon.Type emojiType;
    private int pageIndex;
    /**
     * Returns the same list object passed to setEmojicons, so changes made through either
     * reference are shared.
     */
    private List<EaseEmojicon> emojicons;

    public List<EaseEmojicon> getEmojicons() {
        return this.emojicons;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setEmojiType(EaseEmojicon.Type emojiType) {
        this.emojiType = emojiType;
    }

    public void setEmojicons(List<EaseEmojicon> emojicons) {
        this.emojicons = emojicons;
    }

    public EaseEmojicon.Type getEmojiType() {
        return this.emojiType;
    }

}
