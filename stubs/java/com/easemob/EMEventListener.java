// Stand-in for the Easemob IM SDK 2.x (not served here): the listener of chat events.
package com.easemob;

public interface EMEventListener {

    void onEvent(EMNotifierEvent event);
}
