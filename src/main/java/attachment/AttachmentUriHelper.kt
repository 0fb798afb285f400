/*
 * Holds a process-wide map from URI strings to open AttachInputStream wrappers and lets callers
 * look them up, take them out or close them. getInputStream prefers a stored wrapper and otherwise
 * opens an unstored stream for content: URIs. removeStream closes and drops one entry, or every
 * entry when given null.
 */
package attachment

import android.content.Context
import android.net.Uri
import android.util.Log
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.util2.ViewUtils
import org.apache.commons.io.IOUtils
import app.ui.LogHelper
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap

object AttachmentUriHelper {
    /**
     * Keys are Uri.toString() values, and the concurrent map lets several threads read and write
     * it.
     */
    @JvmField
    val uriToInputStreamMap = ConcurrentHashMap<String, AttachInputStream>()

    @JvmField
    val extraMap = ConcurrentHashMap<Any, Any>()

    fun removeStream(uri: String?) {
        if (uri == null) {
            Logger2.printLog(Log.DEBUG, "AttachmentUriHelper", "[attach stream] remove all")

            val closeFn = {
                uriToInputStreamMap.values.forEach {
                    // Each close is guarded on its own, so one failing stream does not keep the
                    // rest from closing before the map is cleared.
                    try {
                        it.close()
                    } catch (e: Throwable) {
                        Logger2.error("extension", "tryIgnore", e)
                    }
                }
                uriToInputStreamMap.clear()
            }

            closeFn()
        } else {
            Logger2.printLog(Log.DEBUG, "AttachmentUriHelper", "[attach stream] remove map $uri")
            // Removal happens first, so the entry is gone even if closing fails; closeQuietly
            // swallows the IOException.
            uriToInputStreamMap.remove(uri)?.also { removed ->
                IOUtils.closeQuietly(removed)
            }
        }
    }

    fun getInputStream(context: Context, strUri: String, keep: Boolean): InputStream? {
        var stream: InputStream? = uriToInputStreamMap[strUri]
        if (stream == null) {
            // A URI with no stored stream that does not start with content: falls through and
            // returns null.
            if (strUri.startsWith("content:")) {
                Logger2.printLog(Log.INFO, "AttachmentUriHelper", "[attach stream] getInputStream/openInputStream [$strUri]")
                stream = try {
                    context.contentResolver.openInputStream(Uri.parse(strUri))
                } catch (e: Throwable) {
                    if (e is NotModifiedException) {
                        LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                    } else {
                        Logger2.error("extension", "tryOrNull", e)
                    }
                    null
                }
            }
        } else {
            Logger2.printLog(Log.INFO, "AttachmentUriHelper", "[attach stream] getInputStream/from map [$strUri]")
            // With keep set, the wrapper is taken out of the map without closing, so the caller
            // now owns it and must close it; otherwise it stays shared in the map.
            if (keep) {
                Logger2.printLog(Log.INFO, "AttachmentUriHelper", "[attach stream] clear map [$strUri]")
                uriToInputStreamMap.remove(strUri)
            }
        }
        return stream
    }

    fun containsUri(strUri: String): Boolean {
        return uriToInputStreamMap.containsKey(strUri)
    }
}
