/*
 * Keeps decoded chat bitmaps in memory, keyed by path. It evicts the least recently used ones once
 * their total byte count passes the limit.
 */
package com.pribelio.doctor.hxchat.model;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 聊天图片的内存缓存，按图片路径保存，最多占用可用内存的1/8
 */
public class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, Bitmap> cache;

    private ImageCache() {
        // Both this limit and sizeOf are in bytes; for example, a 256 MB heap cap gives a 32 MB
        // cache.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public Bitmap get(String path) {
        return cache.get(path);
    }

    public void put(String path, Bitmap bitmap) {
        cache.put(path, bitmap);
    }
}
