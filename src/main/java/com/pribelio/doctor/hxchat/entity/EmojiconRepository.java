/*
 * Returns a new, empty emoji list on each call, so callers may add to it.
 */
package com.pribelio.doctor.hxchat.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间聊天内置的表情。直播间没有自己的表情图片，表情代码按文字显示
 */
public class EmojiconRepository {

    public static List<EaseEmojicon> getEmojicons() {
        return new ArrayList<>();
    }
}
