/*
 * Adapts two callbacks to one function type: type 0 logs a device id, and any other type formats a
 * shortcut for a log line.
 */
package app.update

import android.util.Log
import android.content.pm.ShortcutInfo
import app.util2.ViewUtils

class ShortcutIdMapper(private val type: Int) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? = when (type) {
        0 -> {
            ViewUtils.logConcatenated("getDeviceIdOrGenerate=[", value as String?, "]", Log.INFO, "DeviceIDManager")
            Unit
        }
        else -> {
            // Input that is not a ShortcutInfo throws ClassCastException. Output looks like
            // id_account_5_label, with a trailing comma.
            val info = value as ShortcutInfo
            "${info.id}_${info.shortLabel},"
        }
    }

    companion object {
        @JvmField
        val LOG_DEVICE_ID = ShortcutIdMapper(0)

        @JvmField
        val SHORTCUT_LABEL = ShortcutIdMapper(1)
    }


}
