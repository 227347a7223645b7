package com.pribelio.doctor.cache;

import android.util.SparseArray;

import com.pribelio.doctor.protocol.bean.ChatMsg;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * 按通道记录已处理过的消息id，防止同一条消息重复处理
 */
public class ChatMsgDeduper {

    // Oldest ids are dropped beyond this many per channel.
    private static final int MAX_IDS = 500;

    private static ChatMsgDeduper instance;

    private final SparseArray<LinkedHashSet<Long>> seen = new SparseArray<>();

    public static synchronized ChatMsgDeduper getInstance() {
        if (instance == null) {
            instance = new ChatMsgDeduper();
        }
        return instance;
    }

    public synchronized boolean isNew(int channel, ChatMsg msg) {
        LinkedHashSet<Long> ids = seen.get(channel);
        return ids == null || !ids.contains(msg.getMsgId());
    }

    public synchronized void markSeen(int channel, ChatMsg msg) {
        LinkedHashSet<Long> ids = seen.get(channel);
        if (ids == null) {
            ids = new LinkedHashSet<>();
            seen.put(channel, ids);
        }
        ids.add(msg.getMsgId());
        if (ids.size() > MAX_IDS) {
            Iterator<Long> it = ids.iterator();
            it.next();
            it.remove();
        }
    }
}
