// Stand-in for the Hyphenate (Easemob) IM SDK 3.x (not served here): the listener of group events.
package com.hyphenate;

public interface EMGroupChangeListener {

    void onUserRemoved(String groupId, String groupName);

    void onGroupDestroyed(String groupId, String groupName);
}
