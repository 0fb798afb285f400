package app.preference.writer

import android.content.Context
import app.storage.PreferenceStore

/**
 * Writes a value found in a lower store into the given store under the same group and key, so the
 * next read stops at that store. kind 1 is this copy-up write, the only one there is.
 */
class PreferenceWriter(
    private val group: String?,
    private val key: String?,
    private val context: Context?,
    private val kind: Int,
) : (PreferenceStore, Any?) -> Unit {

    override fun invoke(store: PreferenceStore, value: Any?) {
        store.put(context, group, key, value)
    }
}
