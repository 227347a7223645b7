package com.pribelio.doctor.cache;

import com.pribelio.doctor.bean.PushMessageEntity;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * 电话问诊通知去重：同一操作码和订单只处理一次
 */
public class PushDeduplicator {

    private static final int MAX_KEYS = 200;

    private static PushDeduplicator instance;

    private final LinkedHashSet<String> keys = new LinkedHashSet<>();

    public static synchronized PushDeduplicator getInstance() {
        if (instance == null) {
            instance = new PushDeduplicator();
        }
        return instance;
    }

    /**
     * @return true 表示这条通知还没处理过，应当处理
     */
    public synchronized boolean shouldHandle(PushMessageEntity entity) {
        if (entity == null) {
            return true;
        }
        String key = entity.getOpCode() + ":" + entity.getOrderId() + ":" + entity.getNotificationType();
        if (!keys.add(key)) {
            return false;
        }
        if (keys.size() > MAX_KEYS) {
            Iterator<String> it = keys.iterator();
            it.next();
            it.remove();
        }
        return true;
    }
}
