/*
 * Asks the media scanner to scan one file once it connects. When the scan completes, it logs the
 * result and disconnects.
 */
package app.view.animation

import android.media.MediaScannerConnection
import android.net.Uri
import app.ui.Logger2

internal
class DownloadFileScanner(
    val filePath: String
) : MediaScannerConnection.MediaScannerConnectionClient {
    /**
     * This must be assigned before the connection connects; while it is null, the scan and the
     * disconnect are skipped.
     */
    var connection: MediaScannerConnection? = null

    override fun onMediaScannerConnected() {
        connection?.scanFile(filePath, null)
    }

    // uri is null when the scan failed
    override fun onScanCompleted(path: String, uri: Uri?) {
        Logger2.info(
            "DownloadFileMediaScannerConnectionClient",
            "scan completed (" + (filePath == path) .toString() + ") " + path + " uri=" + uri
        );
        // Completions for other paths are only logged and leave the connection open.
        if (filePath == path) {
            connection?.disconnect()
        }
    }
}
