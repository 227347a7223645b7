/*
 * Tracks string keys that are locked for a while: add makes a key unavailable, and removeDelayed
 * makes it available again only about 100 seconds later, through one shared instance.
 */
package com.pribelio.doctor.cache;

import android.os.Handler;

import java.util.HashSet;
import java.util.Set;

/**
 * Description: 过一段时间再能使用Key值
 */

public class DelayedStringSetCache {

    private Set<String> keys;

    private static DelayedStringSetCache instance;

    public static synchronized DelayedStringSetCache getInstance() {
        if (instance == null) {
            instance = new DelayedStringSetCache();
        }
        return instance;
    }

    public DelayedStringSetCache() {
        keys = new HashSet<>();
    }

    /**
     * A key that was never added counts as available.
     */
    public boolean isAvailable(String key) {
        return !keys.contains(key);
    }

    public void add(String key) {
        if (!keys.contains(key)) {
            keys.add(key);
        }
    }

    /**
     * Removal is scheduled only if the key is present at call time. A key added again before the
     * delay ends is still removed when the task runs.
     */
    public void removeDelayed(final String key) {
        if (keys.contains(key)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    keys.remove(key);
                }
            }, 100 * 1000); // 100s
        }
    }
}
