/*
 * Process-wide LRU bitmap cache whose budget is a sixth of the app's memory class, measured in
 * bitmap bytes. put ignores empty keys and null bitmaps; get returns null for empty keys.
 */
package net.daum.android.solmail.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import net.daum.android.solmail.MailApplication;
import net.daum.android.solmail.util.SStringUtils;

public class MemoryCache {
    /**
     * Static, but assigned in the private constructor, which runs once when the singleton is
     * created.
     */
    private static LruCache<String, Bitmap> cache;
    private static final MemoryCache instance = new MemoryCache();

    public static MemoryCache getInstance() {
        return instance;
    }

    private MemoryCache() {
        ActivityManager activityManager = (ActivityManager) MailApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        final int memoryClass = activityManager.getMemoryClass();
        // The budget is in bytes because sizeOf returns bytes: a 48 MB memory class gives 48 ×
        // 1024 × 1024 / 6 = 8,388,608 bytes.
        final int maxSize = memoryClass * 1024 * 1024 / 6;
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public synchronized void put(String key, Bitmap bitmap) {
        if (!SStringUtils.isEmpty(key) && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public synchronized Bitmap get(String key) {
        if (SStringUtils.isEmpty(key)) {
            return null;
        } else {
            return cache.get(key);
        }
    }

    public void clear() {
        // Empties the cache; get then returns null until entries are put again.
        cache.evictAll();
    }

}
