/*
 * Reads and writes grouped preference values across four lazily built stores, searched in this
 * order: a MemoryStore, the SharedPreferenceStore built with "_ver_1", the no-op store, and the
 * SharedPreferenceStore built with an empty string. Setters write only the first two. getValue
 * walks all four, copies a value found lower down into the stores above it, and then drops that
 * value from the bottom two. Overloads without a group use "default". The typed accessors are
 * @Synchronized on this object; getValue takes no lock of its own and relies on its callers for
 * that.
 */
package app.preference

import android.util.Log
import android.content.Context
import app.preference.writer.PreferenceWriter
import app.saver.DispatchLambda
import app.storage.MemoryStore
import app.storage.PreferenceStore
import app.storage.SharedPreferenceStore
import app.ui.Logger2
import kotlin.LazyThreadSafetyMode

object PreferenceUtils {
    /**
     * Each lazy runs its factory once under its own lock. The value is typed Any, so every use
     * casts it to the class that factory kind builds, and a mismatch would throw
     * ClassCastException.
     */
    @JvmField
    val noopStoreLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED, PreferenceStoreFactory.noopStoreFactory)

    @JvmField
    val versionedStoreLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED, PreferenceStoreFactory.versionedStoreFactory)

    @JvmField
    val defaultStoreLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED, PreferenceStoreFactory.defaultStoreFactory)

    @JvmField
    val primaryStoreLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED, PreferenceStoreFactory.localStoreFactory)

    @JvmStatic
    @Synchronized
    fun containsKey(context: Context, key: String): Boolean = containsKey(context, "default", key)

    /**
     * Only the three lower stores are asked, and the first true wins; the MemoryStore is skipped,
     * and the no-op store never answers true.
     */
    @JvmStatic
    @Synchronized
    fun containsKey(context: Context, group: String, key: String): Boolean = versionedStore().contains(context, group, key) ||
        (noopStoreLazy.value as PreferenceStore).contains(context, group, key) ||
        (defaultStoreLazy.value as SharedPreferenceStore).contains(context, group, key)

    // Looks the value up store by store; a value found further down is copied into the stores above it.
    @JvmStatic
    fun getValue(context: Context?, group: String?, key: String?, default: Any?): Any? {
        // After a lower store's value is copied up, the key leaves the lower stores.
        val action = { logDeletedKey(context, group, key) }
        val writer = PreferenceWriter(group, key, context, 1)
        // group must be non-null: group!! throws NullPointerException here, before any store is
        // read.
        val getter = DispatchLambda(1, group!!, context, key, default)
        // A memory hit returns at once with no writes.
        var value = getter.invoke(primaryStore())
        if (value == null) {
            // The versioned store is read only after a memory miss, and a hit there is copied into
            // memory alone.
            value = getter.invoke(versionedStore())
            if (value != null) {
                writer.invoke(primaryStore(), value)
            }
            if (value == null) {
                value = getter.invoke(noopStoreLazy.value as PreferenceStore)
                if (value == null) {
                    // The no-op store always yields null, so the empty-string store is what
                    // actually answers here.
                    value = getter.invoke(defaultStoreLazy.value as SharedPreferenceStore)
                }
                // Example: a key held only in the empty-string store, with value 5. Memory,
                // versioned and no-op all miss, so 5 is written to the versioned store and to
                // memory, and the next call returns it from memory.
                if (value != null) {
                    writer.invoke(versionedStore(), value)
                    writer.invoke(primaryStore(), value)
                    action.invoke()
                }
            }
        }
        // A null from every store gives back the caller's default, which is not written anywhere,
        // so the full search repeats on the next call.
        return value ?: default
    }

    /**
     * The cast throws ClassCastException when the key holds another type, for example a String
     * saved by putString.
     */
    @JvmStatic
    @Synchronized
    fun getBoolean(context: Context, group: String, key: String, default: Boolean): Boolean = PreferenceUtils.getValue(context, group, key, default) as Boolean

    @JvmStatic
    @Synchronized
    fun getBoolean(context: Context, key: String, default: Boolean): Boolean = PreferenceUtils.getValue(context, "default", key, default) as Boolean

    /**
     * Note the order: default comes before key. Casting via Number lets a stored Long be read, but
     * toInt keeps only the low 32 bits, so 4294967297L reads as 1.
     */
    @JvmStatic
    @Synchronized
    fun getInt(context: Context, default: Int, key: String): Int {
        val value = PreferenceUtils.getValue(context, "default", key, default)
        return (value as Number).toInt()
    }

    @JvmStatic
    @Synchronized
    fun getInt(context: Context, default: Int, group: String, key: String): Int {
        val value = PreferenceUtils.getValue(context, group, key, default)
        return (value as Number).toInt()
    }

    /**
     * With no default parameter the fallback is 0L; an Int saved by putInt widens through
     * Number.toLong.
     */
    @JvmStatic
    @Synchronized
    fun getLong(context: Context, key: String): Long {
        val value = PreferenceUtils.getValue(context, "default", key, 0L)
        return (value as Number).toLong()
    }

    @JvmStatic
    @Synchronized
    fun getLong(context: Context, group: String, key: String, default: Long): Long {
        val value = PreferenceUtils.getValue(context, group, key, default)
        return (value as Number).toLong()
    }

    @JvmStatic
    @Synchronized
    fun getString(context: Context, key: String, default: String): String = PreferenceUtils.getValue(context, "default", key, default) as String

    @JvmStatic
    @Synchronized
    fun getString(context: Context, group: String, key: String, default: String): String = PreferenceUtils.getValue(context, group, key, default) as String

    @JvmStatic
    fun primaryStore(): MemoryStore {
        val value = primaryStoreLazy.value as MemoryStore
        return value
    }

    @JvmStatic
    fun versionedStore(): SharedPreferenceStore {
        val value = versionedStoreLazy.value as SharedPreferenceStore
        return value
    }

    @JvmStatic
    @Synchronized
    fun putInt(context: Context, value: Int, key: String) = PreferenceUtils.putInt(context, value, "default", key)

    /**
     * Writes memory first, then the versioned store. The two lower stores keep any older copy,
     * which getValue does not reach while the versioned store holds the key.
     */
    @JvmStatic
    @Synchronized
    fun putInt(context: Context, value: Int, group: String, key: String) {
        primaryStore().put(context, group, key, value)
        versionedStore().put(context, group, key, value)
    }

    @JvmStatic
    @Synchronized
    fun putLong(context: Context, key: String, value: Long) = PreferenceUtils.putLong(context, "default", key, value)

    @JvmStatic
    @Synchronized
    fun putString(context: Context, key: String, value: String?) = PreferenceUtils.putString(context, "default", key, value)

    @JvmStatic
    @Synchronized
    fun putLong(context: Context, group: String, key: String, value: Long) {
        primaryStore().put(context, group, key, value)
        versionedStore().put(context, group, key, value)
    }

    @JvmStatic
    @Synchronized
    fun putString(context: Context, group: String, key: String, value: String?) {
        primaryStore().put(context, group, key, value)
        versionedStore().put(context, group, key, value)
    }

    @JvmStatic
    @Synchronized
    fun putBoolean(context: Context, group: String, key: String, value: Boolean) {
        primaryStore().put(context, group, key, value)
        versionedStore().put(context, group, key, value)
    }

    @JvmStatic
    @Synchronized
    fun putBoolean(context: Context, key: String, value: Boolean) = PreferenceUtils.putBoolean(context, "default", key, value)

    /**
     * Unlike remove, this clears the whole group in all four stores.
     */
    @JvmStatic
    @Synchronized
    fun clearGroup(context: Context, group: String) {
        primaryStore().clear(context, group)
        versionedStore().clear(context, group)
        (noopStoreLazy.value as PreferenceStore).clear(context, group)
        (defaultStoreLazy.value as SharedPreferenceStore).clear(context, group)
    }

    @JvmStatic
    @Synchronized
    fun remove(context: Context, key: String) = PreferenceUtils.remove(context, "default", key)

    @JvmStatic
    @Synchronized
    fun remove(context: Context, group: String, key: String) {
        // Removes the key from both upper stores and then, via logDeletedKey, from the lower two;
        // otherwise a later getValue would find the old lower copy and promote it again.
        versionedStore().remove(context, group, key)
        primaryStore().remove(context, group, key)
        logDeletedKey(context, group, key)
    }

    /**
     * Also run by getValue after it promotes a value.
     */
    @JvmStatic
    @Synchronized
    fun logDeletedKey(context: Context?, group: String?, key: String?) {
        Logger2.printLog(Log.VERBOSE, "PreferenceUtils", "[user_data] $group $key is deleted at db, put preference")
        (noopStoreLazy.value as PreferenceStore).remove(context, group, key)
        (defaultStoreLazy.value as PreferenceStore).remove(context, group, key)
    }
}
