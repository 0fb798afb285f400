/*
 * Declares key-value storage grouped by namespace, with calls to test, read with a default,
 * remove, write and clear a namespace.
 */
package app.storage;

import android.content.Context;

public interface PreferenceStore {
    boolean contains(Context context, String namespace, String key);

    Object get(Context context, String namespace, String key, Object defaultValue);

    boolean remove(Context context, String namespace, String key);

    void put(Context context, String namespace, String key, Object value);

    void clear(Context context, String namespace);
}
