/*
 * Streams one HTTP response body into an output stream that the caller supplies, and reports the
 * running byte count as it goes. For a cinnamon mail API path, download first adds user-agent,
 * credential and referer headers. It then runs the call, rejects responses that carry a virus
 * marker or a failing status, records Content-Type and Content-Length, and hands a copy block to
 * fileSourceBlock, which provides the source, file name and stream. For BigAttachmentRequest
 * downloads, filterExpiredResponse first turns a short HTML alert page into an exception.
 * scheduleCleanup closes whatever stream the copy loop last registered in streamRef.
 */
package app.download2

import android.util.Log
import app.download3.DownloadedFileInfo
import app.error2.CodedException
import app.error2.SyncRuntimeException
import app.error2.VirusException
import app.folder.AppExecutor
import app.folder.AppUtils
import app.mail.util.MailUtils
import app.ui.Logger
import app.view.animation.substringBetween
import auth.isIncomingOAuthCinnamon
import cinnamon.api.CinnamonClient
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import download.BigAttachmentRequest
import download.DownloadRequest
import login.LoginInterface
import okhttp3.Request
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference

class HttpDownloader @JvmOverloads constructor(val account: Account?, val url: String, val referer: String? = null) {
    /**
     * Stays null when the response has no Content-Length header or its value is not a number.
     */
    var contentLength: Long? = null
    /**
     * Filled only once copying starts, so calling scheduleCleanup before that point closes
     * nothing; the weak reference does not keep the stream reachable by itself.
     */
    var streamRef: WeakReference<InputStream>? = null
    var flag = false
    var contentType: String? = null
    val client = MailUtils.buildHttpClient(MailApplication.debugForceLog, false, 10000L, 30000L)
    /**
     * Every call to download uses this one builder, so the headers added there go onto this same
     * builder each time.
     */
    val requestBuilder = Request.Builder().apply {
        url(url)
    }

    /**
     * Returns null when fileSourceBlock never runs the block it is given; otherwise returns the
     * source and name passed to that block. progress gets the cumulative total, so a 70000-byte
     * body read in full 32768-byte chunks reports 32768, 65536, then 70000.
     */
    @Throws(UnsupportedEncodingException::class)
    fun download(
        downloadInfo: DownloadRequest,
        fileSourceBlock: (block: (src: String, file: String, fileOutputStream: OutputStream) -> Unit) -> Unit,
        progress: (port: Long) -> Unit
    ): DownloadedFileInfo? {
        Logger.log(Log.INFO, "Downloader", "[downloader] http start src=$url")

        // cinnamon 다운로드 쿠키 세팅, referer 세팅
        if (account?.isIncomingCinnamon == true && (
                    url.contains("api.mail.example/v2/mails") || url.contains(CinnamonClient.getBaseUrlFor(account) + "/v2/mails"))) {
            Logger.log(Log.DEBUG, "Downloader", "[downloader] setup cookie. referer")
            val data = LoginInterface.getLoginData(account, false)

            requestBuilder.addHeader("User-Agent", AppUtils.getUserAgent())
            // OAuth accounts send the login data as Authorization, cookie accounts as Cookie.
            if (account.isIncomingOAuthCinnamon()) {
                requestBuilder.addHeader("Authorization", data)
            } else {
                requestBuilder.addHeader("Cookie", data)
            }
            referer?.let {
                requestBuilder.addHeader("Referer", it)
            }
        }

        client.newCall(requestBuilder.build()).let { call ->
            FirebasePerfOkHttpClient.execute(call).use { res ->
                // 바이러스 탐지 케이스면 여기서 Exception 나오도록
                VirusChecker.findVirusName(res)?.let {
                    Logger.log(Log.DEBUG, "Downloader", "[downloader] http infected virus $it")
                    val contentText = MailApplication.getInstance().applicationContext
                        .getString(R.string.error_attach_virus_infected)
                    throw VirusException(it, String.format(contentText, it))
                }

                if (!res.isSuccessful) {
                    throw CodedException(res.code, "download response fail " + res.code)
                }

                // A non-numeric Content-Length is only logged, and contentType has already been
                // set by then.
                try {
                    contentType = res.header("Content-Type")
                    contentLength = res.header("Content-Length")?.toLong()
                } catch (err: Throwable) {
                    Logger.e("extension", "tryIgnore", err)
                }

                var path: DownloadedFileInfo? = null
                fileSourceBlock { filesrc, filename, fileOutputStream ->
                    Logger.log(Log.INFO, "Downloader", "[downloader] http len=$contentLength contentType=$contentType file=$filename src=$filesrc")

                    // Closes the caller's stream after the copy, including when reading or writing
                    // throws.
                    fileOutputStream.use {
                        val inputStream = res.body?.source()?.inputStream() ?: throw CodedException(CodedException.CODE_INPUT_STREAM_ERROR, "can not open inputstream")
                        inputStream.use { ins ->
                            val filteredInputStream : InputStream = if (downloadInfo is BigAttachmentRequest) {
                                filterExpiredResponse(ins, res.header("Content-Type") ?: "")
                            } else {
                                ins
                            }

                            // 파일 저장을 위해서 inputstream을 outputstream에 씀
                            streamRef = WeakReference(filteredInputStream)
                            val buffer = ByteArray(32768)
                            var total = 0L
                            var read = filteredInputStream.read(buffer)
                            while (read >= 0) {
                                fileOutputStream.write(buffer, 0, read)
                                total += read
                                progress(total)
                                read = filteredInputStream.read(buffer)
                            }
                            fileOutputStream.flush()
                        }
                    }

                    path = DownloadedFileInfo(filesrc, filename)
                    Logger.log(Log.INFO, "Downloader", "[downloader] http success destinationPath=$path")
                }

                // Returning inside use closes the response before the result reaches the caller.
                return path
            }
        }
    }

    /**
     * Runs the close on an executor thread, so it may close the stream while download is still
     * reading from it.
     */
    fun scheduleCleanup() {
        AppExecutor.execute {
            flag = true
            streamRef?.get()?.close()
        }
    }

    /**
     * Only a body that reports at most 2048 available bytes with an HTML content type is
     * inspected. That body is read fully into memory and copied twice, because decoding one copy
     * consumes it and the other must be returned unread. A body containing alert("Link expired")
     * ends in a SyncRuntimeException with the message Link expired.
     */
    private fun filterExpiredResponse(stream: InputStream, contentType: String): InputStream {
        // 링크가 만료된 경우 응답이 html이므로, alert 메시지를 찾는다
        if (stream.available() <= 2048 && contentType.contains("text/html")) {
            val baos = ByteArrayOutputStream()
            stream.copyTo(baos)
            val newInputStream = ByteArrayInputStream(baos.toByteArray())
            val newInputStream2 = ByteArrayInputStream(baos.toByteArray())

            val foundCharset = contentType.substringBetween("charset=", null)
            if (foundCharset != null) {
                Logger.log(Log.DEBUG, "Downloader", "[downloader] http checkExpireDownload charset=$foundCharset")
            }
            // Falls back to UTF-8 when no charset is found after charset= in the header.
            val charset = foundCharset ?: Charsets.UTF_8.toString()
            val contents = buildString {
                BufferedReader(InputStreamReader(newInputStream2, charset)).use {
                    // 줄을 읽을 때 줄바꿈 문자(\n)가 생략되므로 직접 붙인다
                    it.forEachLine { line -> append(line).append('\n') }
                }
            }

            val errorMessage = contents.substringBetween("alert(\"", "\")")
            errorMessage?.let { msg ->
                Logger.log(Log.DEBUG, "Downloader", "[downloader] http checkExpireDownload message=$msg")
                throw SyncRuntimeException(msg)
            }

            // Returns the untouched copy, so the caller writes the whole HTML page when no alert
            // was found.
            return newInputStream
        }
        return stream
    }
}
