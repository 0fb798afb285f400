package app.fragment

import android.net.Uri

/**
 * A write screen that waits for an attachment download: it gets the downloaded file's uri, or
 * the error while it is not finished yet.
 */
interface WriteView {
    fun success(uri: Uri)

    fun isFinished(): Boolean

    fun error(e: Exception)
}
