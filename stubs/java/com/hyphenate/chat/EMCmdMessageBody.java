// Stand-in for the Hyphenate (Easemob) IM SDK 3.x (not served here): a command body.
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {

    private final String action;

    public EMCmdMessageBody(String action) {
        this.action = action;
    }

    public String action() {
        return action;
    }
}
