/*
 * Wraps a Uri, either given directly or parsed from a string, and exposes its scheme and host plus
 * query lookups. Failures are logged and swallowed: a string that fails to parse becomes
 * Uri.EMPTY, and a failing query lookup returns null.
 */
package app.folder

import android.net.Uri
import app.ui.LogHelper
import app.ui.Logger2
import app.ui.model.NotModifiedException

/**
 * Request built from a scheme [Uri].
 */
class SchemeRequest(uri: Uri){
    val uri: Uri
    val scheme: String? = uri.scheme
    val host: String? = uri.host

    /**
     * The string is parsed before the primary constructor runs, so scheme and host come from the
     * parsed Uri.
     */
    constructor(uri: String) : this(uri.parseUri())

    init {
        this.uri = uri
        val path = uri.pathSegments?.getOrNull(0)
    }
    companion object {
        private fun String.parseUri(): Uri {
            val message =  "[SchemeRequest] construct invalid uri:$this"
            val parsed = try {
                Uri.parse(this)
            } catch (e: Throwable) {
                // NotModifiedException gets a short prefixed log of its message, and any other
                // throwable is logged as an error.
                if (e is NotModifiedException) {
                    LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                } else {
                    Logger2.error("extension", "tryOrNull m=$message", e)
                }
                null
            }
            return parsed ?: Uri.EMPTY
        }
    }
    fun queryParameter(key: String): String? {
        val message = "[SchemeRequest] invalid uri:$uri"
        return try {
            uri.getQueryParameter(key)
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull m=$message", e)
            }
            null
        }
    }
}
