/*
 * An LruCache that counts every entry as size 1, so maxSize caps the number of entries. A miss
 * creates nothing, so get returns null, and removals run no callback.
 */
package app.image;

import android.util.LruCache;

public final class LruEntryCache extends LruCache {
    public LruEntryCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public final int sizeOf(Object key, Object value) {
        return 1;
    }

    @Override
    public final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
    }

    @Override
    public final Object create(Object key) {
        return null;
    }
}
