/*
 * Streams one attachment to an upload URL as a multipart form request and turns the server reply
 * into an UploadResponse. The constructor opens the connection and its output stream at once.
 * Upload then writes a type field, the file part and the closing boundary, in that order, before
 * reading the status. Text headers go through a buffered PrintWriter while file bytes go straight
 * to the raw stream beneath it, so the writer is flushed before raw writes to keep the byte order.
 * Each instance serves a single upload, since the writer and connection are closed when upload
 * ends.
 */
package upload

import android.util.Log
import app.mail.util.MailUtils
import app.preference.PreferenceUtils
import app.result.TiaraAnalytics
import app.result.TiaraPageInfo
import app.ui.Logger2
import app.ui.model.ApiException
import app.update.EnvManager
import app.view.animation.maskString
import app.write.address.MailSendUtils
import attachment.AttachmentUriHelper
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import net.daum.android.mail.MailApplication
import net.daum.android.mail.command.cinnamon.model.send.CinnamonAttachFileUploadResult
import net.daum.android.mail.command.cinnamon.model.send.CinnamonUploadUrl
import net.daum.android.mail.command.cinnamon.model.send.UploadRequestInfo
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.max

/**
 * Constructing an instance already opens the connection, because reading outputStream in init
 * connects, so a malformed or empty upload URL fails here.
 */
class MultiPartUploader(publicUrlInfo: CinnamonUploadUrl) {

    private val LOG_TAG = "MultiPartUpload"
    private val FIELD_NAME_FILE = "file"
    private val FIELD_NAME_TYPE = "type"
    private val VALUE_TYPE = "attach"

    private val uploadUrlInfo: CinnamonUploadUrl
    val httpConnection: HttpURLConnection
    private val writer: PrintWriter
    private val outputStream: OutputStream

    private val charset = "UTF-8"
    /**
     * The current time in milliseconds is included, so each instance gets its own boundary string.
     */
    private val boundary = "===DaumMailAppBoundary${System.currentTimeMillis()}==="

    /**
     * Checked before each chunk is written; once true the copy loop stops, yet upload still sends
     * the closing boundary and reads the reply.
     */
    var cancelled = false

    init {
        this.uploadUrlInfo = publicUrlInfo
        val url = URL(publicUrlInfo.uploadUrl.orEmpty().trim())
        httpConnection = (FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection).apply {
            setRequestProperty("Accept-Charset", charset)
            setRequestProperty("Connection", "Keep-Alive")
            setRequestProperty("Cache-Control", "no-cache")
            setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            // Chunked streaming with 1 MiB chunks lets the body be sent without a known total
            // length, so the file is not held in memory.
            setChunkedStreamingMode((1024 * 1024))
            connectTimeout = 10_000 // ms
            readTimeout = 180_000 // ms
            doInput = true
            doOutput = true
            useCaches = false
        }

        outputStream = httpConnection.outputStream
        // Autoflush only applies to println, printf and format, so the append calls in this class
        // depend on the explicit flush calls.
        writer = PrintWriter(OutputStreamWriter(outputStream, charset), true)
    }

    private fun writeFile(inputStream: InputStream, request: UploadRequestInfo, progress: (Long, Long) -> Unit) {

        inputStream.use {
            // Takes the larger of the declared size and available(), e.g. a declared 0 with 5,000
            // bytes available gives 5,000.
            val contentLength = max(request.size, inputStream.available().toLong())
            // Rejects anything over 10 GiB before a single byte of the part is written.
            if (contentLength > 10 * 1024 * 1024 * 1024L) throw IllegalArgumentException("too big file")
            // Files over 1 GiB are reported to analytics, and sizeG uses integer division, so a
            // 2.7 GiB file is reported as "2G".
            if (contentLength > 1024 * 1024 * 1024L || MailApplication.debugForceLog) {
                val trackItem = TiaraPageInfo(null, "메일쓰기", "write")
                (1024 * 1024 * 1024L).let {
                    val sizeG = (contentLength / it).toInt()
                    TiaraAnalytics.shared.value.trackPageEvent(
                        trackItem,
                        "쓰기_첨부_크기",
                        mapOf(
                            "크기" to "${sizeG}G"
                        )
                    )
                }
            }
            Logger2.printLog(Log.INFO, LOG_TAG, "[upload] addPart ${"file".maskString()} contentLength $contentLength")
            writer.append("--" + boundary).append("\r\n")
            writer.append("Content-Disposition: form-data; name=\"$FIELD_NAME_FILE\"; filename=\"${request.name}\"").append("\r\n")
            writer.append("Content-Type: ").append(MailSendUtils.resolveMimeType(request.name, null)).append("\r\n")
            writer.append("\r\n")
            // The part headers must reach the raw stream before the file bytes that are written to
            // it directly below.
            writer.flush()

            val buffer = ByteArray(1024 * 1024)
            var length = inputStream.read(buffer)
            var writtenSize = 0L
            var progressPercentage = 0

            while (length >= 0 && !cancelled) {
                // While this preference is true, every chunk waits 100 ms before it is written,
                // slowing the transfer.
                if (PreferenceUtils.getBoolean(EnvManager.getInstance().application!!, "default", "keySlowDownDownloader", false)) {
                    Thread.sleep(100)
                }
                outputStream.write(buffer, 0, length)
                writtenSize += length
                length = inputStream.read(buffer)
                // Progress fires only when the whole percentage rises, e.g. 3 MiB written of 10
                // MiB gives 30, and it passes the bytes written and the total.
                val newPercentage = (writtenSize * 100 / contentLength).toInt()
                if (progressPercentage < newPercentage) {
                    progress.invoke(writtenSize, contentLength)
                    progressPercentage = newPercentage
                }
            }

            // The raw stream is flushed first, and the trailing line break appended through the
            // writer is flushed later together with the closing boundary.
            outputStream.flush()

            writer.append("\r\n")
        }
    }

    /**
     * Writes the first part, a type field whose value is the constant defined above.
     */
    private fun writeTypeField() {
        writer.append("--" + boundary).append("\r\n")
        writer.append("Content-Disposition: form-data; name=\"$FIELD_NAME_TYPE\"").append("\r\n")
        writer.append("\r\n")
        writer.append(VALUE_TYPE).append("\r\n")
        writer.flush()
    }

    private fun readResponse(): UploadResponse {
        // The closing boundary ends the body, and closing the writer closes the output stream, so
        // the request is complete before responseCode waits for the reply.
        writer.append("--" + boundary).append("--").append("\r\n").flush()
        writer.close()

        val status = httpConnection.responseCode

        return if (status == HttpURLConnection.HTTP_OK) {
            // The success body is parsed as JSON; its url path becomes the response url, empty
            // when missing, while the file name is taken from the upload URL info rather than the
            // request.
            val response = BufferedReader(InputStreamReader(httpConnection.inputStream)).use {
                it.readText()
            }
            val jsonResponse = com.google.gson.Gson().fromJson(
                response,
                CinnamonAttachFileUploadResult::class.java
            )
            if (MailApplication.debugForceLog) {
                Logger2.debug(LOG_TAG, "[upload] response $jsonResponse")
            } else {
                Logger2.debug(LOG_TAG, "[upload] response ${jsonResponse?.url?.path}")
            }
            UploadResponse(status, jsonResponse?.url?.path.orEmpty(), uploadUrlInfo.filename)
        } else {
            Logger2.error(LOG_TAG, "error $status")
            // An ApiException carrying the error body is rethrown unchanged; any other failure
            // while reading the body is dropped, and the call then throws with an empty message.
            try {
                // A refused streamed upload can come with no error stream at all.
                val errorBody = BufferedReader(InputStreamReader(httpConnection.errorStream)).use {
                    it.readText()
                }
                throw ApiException(status, errorBody)
            } catch (e: ApiException) {
                throw e
            } catch (e: Exception) {
            }
            throw ApiException(status, "")
        }
    }

    /**
     * The finally block closes the writer and disconnects whether or not the upload succeeded, so
     * an instance cannot be used for a second upload.
     */
    fun upload(request: UploadRequestInfo, progress: (Long, Long) -> Unit): UploadResponse {
        val application = MailUtils.getApplicationInstance().applicationContext

        // Paths recognised as URIs are opened through the helper and others through the attachment
        // item; a null stream throws before any part is written.
        val inputStream =
            if (AttachmentUriHelper.containsUri(request.path)) {
                AttachmentUriHelper.getInputStream(application, request.path, true)
            } else {
                request.attachmentItem.openInputStream(application)
            }

        if (inputStream != null) {
            Logger2.printLog(Log.INFO, LOG_TAG, "[upload] upload from uri " + request.path)
        } else {
            throw IllegalArgumentException("invalid data path ${request.path}")
        }

        try {
            writeTypeField()
            writeFile(inputStream, request, progress)
            return readResponse()
        } finally {
            writer.close()
            httpConnection.disconnect()
        }
    }
}
