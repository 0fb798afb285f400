package app.storage

import android.content.Context
import android.content.SharedPreferences

/**
 * A [PreferenceStore] kept in the app's shared preferences: each namespace is one preference file,
 * named namespace + suffix ("default" for the plain store, "default_ver_1" for the versioned one).
 * A key that is absent reads as null, whatever default is passed.
 */
class SharedPreferenceStore(private val suffix: String) : PreferenceStore {

    private fun preferences(context: Context, namespace: String): SharedPreferences =
        context.getSharedPreferences(namespace + suffix, Context.MODE_PRIVATE)

    override fun contains(context: Context, namespace: String, key: String): Boolean =
        preferences(context, namespace).contains(key)

    override fun get(context: Context, namespace: String, key: String, defaultValue: Any?): Any? {
        val preferences = preferences(context, namespace)
        return if (preferences.contains(key)) preferences.all[key] else null
    }

    override fun remove(context: Context, namespace: String, key: String): Boolean {
        val preferences = preferences(context, namespace)
        if (!preferences.contains(key)) return false
        preferences.edit().remove(key).apply()
        return true
    }

    /**
     * Booleans, numbers, strings and string sets are stored with their own type; null removes the
     * key, and any other value is stored as its text.
     */
    override fun put(context: Context, namespace: String, key: String, value: Any?) {
        val editor = preferences(context, namespace).edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is String -> editor.putString(key, value)
            is Set<*> -> editor.putStringSet(key, value.map { it.toString() }.toSet())
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    override fun clear(context: Context, namespace: String) {
        preferences(context, namespace).edit().clear().apply()
    }
}
