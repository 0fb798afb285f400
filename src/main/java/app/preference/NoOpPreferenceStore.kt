/*
 * Implements PreferenceStore as a sink: get yields null whatever default is passed, put and clear
 * do nothing, and contains and remove always report false.
 */
package app.preference

import android.content.Context
import app.storage.PreferenceStore

class NoOpPreferenceStore : PreferenceStore {
    override fun get(context: Context, group: String, key: String, default: Any?): Any? = null

    override fun put(context: Context, group: String, key: String, value: Any?) = Unit

    override fun contains(context: Context, group: String, key: String): Boolean = false

    override fun remove(context: Context, group: String, key: String): Boolean = false

    override fun clear(context: Context, group: String) = Unit
}
