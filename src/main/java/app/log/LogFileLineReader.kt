/*
 * Streams one log file line by line to a callback, unzipping paths that end in .gz and, if asked,
 * Base64-decoding each line. Lines arrive as callback(path, line, false), and every call ends with
 * callback(path, "", true), even when the stream cannot be opened. The file field is used only in
 * the verbose log message.
 */
package app.log

import android.util.Base64
import android.util.Log
import app.ui.Logger2
import app.ui.model.NotModifiedException
import org.apache.commons.io.IOUtils
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.util.zip.GZIPInputStream

internal class LogFileLineReader(
    private val file: File,
    private val callback: (String, String, Boolean) -> Unit,
    private val decodeBase64: Boolean
): (File, FileChannel, FileLock) -> Unit {
    override operator fun invoke(lf: File, fc: FileChannel, fl: FileLock) {
        val raw = lf.inputStream()
        val stream = try {
            // GZIPInputStream reads the gzip header when it is built, so a corrupt .gz file fails
            // here and the file ends at once.
            if (lf.absolutePath.endsWith(".gz")) GZIPInputStream(raw) else raw
        } catch (e: Throwable) {
            Logger2.error("extension", "tryIgnore", e)
            IOUtils.closeQuietly(raw)
            callback(lf.absolutePath, "", true)
            return
        }

        Log.v("FileLogUtil", "[logfile shift] load ${file.absolutePath}")

        try {
            BufferedReader(InputStreamReader(stream)).use {
                // ready() ends the loop once no buffered or immediately available input is left.
                while (it.ready()) {
                    val lineRead = it.readLine() ?: continue
                    val lineDecoded = if (decodeBase64) {
                        try {
                            // If decoding fails, lineDecoded stays null and the elvis below passes
                            // the raw line on unchanged.
                            String(Base64.decode(lineRead, Base64.NO_WRAP))
                        } catch (e: Throwable) {
                            if (e is NotModifiedException) {
                                Logger2.debug("extension", "tryOrNull ${e.localizedMessage}")
                            } else {
                                Logger2.error("extension", "tryOrNull", e)
                            }
                            null
                        }
                    } else {
                        null
                    }
                    callback(lf.absolutePath, lineDecoded ?: lineRead, false)
                }
            }
        } catch (e: Throwable) {
            Logger2.error("extension", "tryIgnore", e)
        }

        // The end marker is still sent when reading threw partway through the file.
        callback(lf.absolutePath, "", true)

        IOUtils.closeQuietly(stream)
    }

}
