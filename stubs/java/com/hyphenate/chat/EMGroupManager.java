// Stand-in for the Hyphenate (Easemob) IM SDK 3.x (not served here): there is no IM server, so the user is in no group.
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;

public class EMGroupManager {

    EMGroupManager() {
    }

    /**
     * This does nothing, while the SDK loads the joined groups from its local store.
     */
    public void loadAllGroups() {
    }

    /** The user is in no group: always null. */
    public EMGroup getGroup(String groupId) {
        return null;
    }

    /** No group events happen, so listeners are never called. */
    public void addGroupChangeListener(EMGroupChangeListener listener) {
    }

    public void removeGroupChangeListener(EMGroupChangeListener listener) {
    }
}
