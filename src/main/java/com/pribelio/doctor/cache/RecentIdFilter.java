package com.pribelio.doctor.cache;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * 记录最近处理过的通知（命令号+id），同一通知经长连接和推送各到一次时只处理一次
 */
public class RecentIdFilter {

    private static final int MAX_IDS = 200;

    private static RecentIdFilter instance;

    private final LinkedHashSet<String> keys = new LinkedHashSet<>();

    public static synchronized RecentIdFilter getInstance() {
        if (instance == null) {
            instance = new RecentIdFilter();
        }
        return instance;
    }

    /**
     * @return true 表示这条通知已经处理过
     */
    public synchronized boolean markSeen(int cmd, long id) {
        String key = cmd + ":" + id;
        if (keys.contains(key)) {
            return true;
        }
        keys.add(key);
        if (keys.size() > MAX_IDS) {
            Iterator<String> it = keys.iterator();
            it.next();
            it.remove();
        }
        return false;
    }
}
