/*
 * Process-wide map from image path to decoded thumbnail, synchronized on the class so any thread
 * can use it; MessageAdapter fills it, and clear drops every entry.
 */
package com.pribelio.doctor.hx.adapter;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * 客服聊天列表中图片缩略图的缓存，按文件路径保存，离开聊天页面时清空
 */
public class AdapterCache {

    /**
     * Static, so entries outlive each adapter until clear is called.
     */
    private static final Map<String, Bitmap> thumbnails = new HashMap<>();

    static synchronized Bitmap get(String path) {
        return thumbnails.get(path);
    }

    static synchronized void put(String path, Bitmap bitmap) {
        thumbnails.put(path, bitmap);
    }

    public static synchronized void clear() {
        thumbnails.clear();
    }
}
