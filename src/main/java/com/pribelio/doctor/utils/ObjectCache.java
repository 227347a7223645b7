/*
 * A process-wide singleton map from string keys to arbitrary objects. All access is synchronized
 * on the instance, and an entry stays until the same key is overwritten.
 */
package com.pribelio.doctor.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的对象缓存（按key存取），进程结束即清空
 */
public class ObjectCache {

    private static ObjectCache instance;

    private final Map<String, Object> objects = new HashMap<>();

    /**
     * Synchronized on the class, so two threads racing on the first call cannot create two
     * instances.
     */
    public static synchronized ObjectCache getInstance(Context context) {
        if (instance == null) {
            instance = new ObjectCache();
        }
        return instance;
    }

    /**
     * Returns null both for a missing key and for a key stored with null. Callers must cast to the
     * type they put.
     */
    public synchronized Object getObject(String key) {
        return objects.get(key);
    }

    public synchronized void put(String key, Object value) {
        objects.put(key, value);
    }
}
