/*
 * Holds bitmaps in an LruCache keyed by url and evicts the least recently used ones once the total
 * byte count passes the limit.
 */
package com.velnetor.tools.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存，占可用内存的 1/8
 */
public class MemoryCacheUtil {

    private final LruCache<String, Bitmap> mCache;

    public MemoryCacheUtil() {
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counts bytes so the units match maxSize; a 256 MB heap gives a 32 MB budget.
                return value.getByteCount();
            }
        };
    }

    public Bitmap getBitmapFromMemory(String url) {
        return mCache.get(url);
    }

    public void putImageToMemory(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
