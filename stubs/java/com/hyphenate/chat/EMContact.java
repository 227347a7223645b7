// Stand-in for the Hyphenate (Easemob) IM SDK 3.x (not served here): a contact with a user name and a nick.
package com.hyphenate.chat;

public class EMContact {

    protected String username;
    protected String nick;

    public EMContact() {
    }

    public String getUsername() {
        return username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
