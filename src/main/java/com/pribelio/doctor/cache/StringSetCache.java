/*
 * Records which string keys are in use through one shared instance. add marks a key busy, remove
 * or clear frees it, and isAvailable reports whether a key is free.
 */
package com.pribelio.doctor.cache;

import java.util.HashSet;
import java.util.Set;

/**
 * Description: 记录使用中的Key值
 */

public class StringSetCache {

    private Set<String> keys;

    private static StringSetCache instance;

    public static synchronized StringSetCache getInstance() {
        if (instance == null) {
            instance = new StringSetCache();
        }
        return instance;
    }

    public StringSetCache() {
        keys = new HashSet<>();
    }

    public boolean isAvailable(String key) {
        return !keys.contains(key);
    }

    /**
     * Frees every key at once, so isAvailable returns true for any key afterwards.
     */
    public void clear() {
        keys.clear();
    }

    public void add(String key) {
        if (!keys.contains(key)) {
            keys.add(key);
        }
    }

    public void remove(String key) {
        if (keys.contains(key)) {
            keys.remove(key);
        }
    }
}
