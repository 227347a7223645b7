/*
 * Contact record built on the chat library's EMContact that adds an avatar and a lazily filled
 * initial letter; two users count as equal when their usernames match.
 */
package com.pribelio.doctor.hxchat.entity;

import com.pribelio.doctor.hxchat.chatutil.ChatRoomInitializer;
import com.hyphenate.chat.EMContact;

/**
 * 联系人实体类
 */
public class EaseUser extends EMContact {
    public EaseUser(String username) {
        this.username = username;
    }

    protected String avatar;
    protected String initialLetter;

    /**
     * Equality depends only on the username, in line with hashCode, so the same user with a
     * different nick or avatar is a single entry in a set or map.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof EaseUser))
            return false;
        if (getUsername().equals(((EaseUser) o).getUsername()))
            return true;
        return false;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * On first read asks ChatRoomInitializer to fill initialLetter for this user, then returns the
     * field as it stands afterwards.
     */
    public String getInitialLetter() {
        if (initialLetter == null)
            ChatRoomInitializer.setInitialLetter(this);
        return initialLetter;
    }

    public int hashCode() {
        return 17 * getUsername().hashCode();
    }

    public void setAvatar(String headerImg) {
        this.avatar = headerImg;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }

    public String toString() {
        return nick == null ? username : nick;
    }
}
