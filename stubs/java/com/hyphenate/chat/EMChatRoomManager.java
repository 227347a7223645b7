// Stand-in for the Hyphenate (Easemob) IM SDK 3.x (not served here): joining a chat room succeeds locally.
package com.hyphenate.chat;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMValueCallBack;

import java.util.HashMap;
import java.util.Map;

public class EMChatRoomManager {

    private final Map<String, EMChatRoom> rooms = new HashMap<>();

    EMChatRoomManager() {
    }

    /** Joins the room with this id (the room is named after its id) and calls back on another thread, as the SDK does. */
    public void joinChatRoom(final String roomId, final EMValueCallBack<EMChatRoom> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                EMChatRoom room;
                synchronized (rooms) {
                    room = rooms.get(roomId);
                    if (room == null) {
                        room = new EMChatRoom(roomId, roomId);
                        rooms.put(roomId, room);
                    }
                }
                // This always reports success: unlike the SDK, a join here never fails, so onError
                // is never called.
                callback.onSuccess(room);
            }
        }).start();
    }

    /** A room joined before, or null. */
    public EMChatRoom getChatRoom(String roomId) {
        synchronized (rooms) {
            return rooms.get(roomId);
        }
    }

    /** No room events happen, so listeners are never called. */
    public void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
    }

    public void removeChatRoomListener(EMChatRoomChangeListener listener) {
    }
}
