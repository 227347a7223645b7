// Stand-in for the Hyphenate (Easemob) IM SDK 3.x (not served here): a group.
package com.hyphenate.chat;

public class EMGroup {

    private final String owner;

    EMGroup(String owner) {
        this.owner = owner;
    }

    public String getOwner() {
        return owner;
    }
}
