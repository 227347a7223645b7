// Stand-in for the Easemob IM SDK 2.x (not served here): the SDK's login state.
package com.easemob.chat;

public class EMChat {

    private static final EMChat INSTANCE = new EMChat();

    public static EMChat getInstance() {
        return INSTANCE;
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }
}
