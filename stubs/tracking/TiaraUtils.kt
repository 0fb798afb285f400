// Stand-in for the Tiara analytics SDK (its helpers); the SDK is not served, nothing is sent.
package tracking

import android.util.Log
import java.util.UUID

object TiaraUtils {
    @JvmField
    var cookieDomains: Array<String?>? = null

    @JvmField
    var domains: Array<String>? = null

    @JvmField
    var debugLogEnabled = false

    /** A new random id; withDashes false gives the 32 hex digits only. */
    @JvmStatic
    fun generateId(withDashes: Boolean): String {
        val id = UUID.randomUUID().toString()
        return if (withDashes) id else id.replace("-", "")
    }

    /** The stand-in keeps no cookies. */
    @JvmStatic
    fun setCookie(name: String, value: String?, unit: Int, amount: Int, domains: Array<String?>?) {
    }

    @JvmStatic
    fun log(level: Int, tag: String, message: String) {
        if (debugLogEnabled) Log.println(level, tag, message)
    }
}
