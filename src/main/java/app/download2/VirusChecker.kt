/*
 * Walks a response and its chain of earlier responses, looking for a virus name set by a redirect,
 * and returns the first non-empty one or null when none is found.
 */
package app.download2

import android.util.Log
import android.net.Uri
import app.ui.LogHelper
import app.ui.Logger
import app.ui.model.NotModifiedException
import okhttp3.Response
import unnamed.CommonUtils
import java.net.URLDecoder

object VirusChecker {
    @JvmStatic
    fun findVirusName(response: Response): String? {
        var virusResp: Response? = response

        while (virusResp != null) {
            val code = virusResp.code
            // Only 301, 302 and 307 are checked: the virus query parameter of the decoded Location
            // is used first, then the X-Twg-Malware header.
            val virus = if (listOf(301, 302, 307).contains(code)) {
                val location = virusResp.header("Location")
                Logger.log(Log.DEBUG, "Downloader", "[downloader] http checkVirus redirect chain code=$code location=$location")
                Uri.parse(URLDecoder.decode(location, "UTF-8")).getQueryParameter("virus")
                    ?: virusResp.header("X-Twg-Malware")
            } else {
                null
            }
            if (!virus.isNullOrEmpty()) {
                return virus
            }

            // 리다이렉트 체인의 이전 응답으로 거슬러 올라간다
            virusResp = try {
                virusResp.priorResponse
            } catch (err: Throwable) {
                if (err is NotModifiedException) {
                    LogHelper.logWithPrefix("tryOrNull ", err.localizedMessage, "extension")
                } else {
                    Logger.e("extension", "tryOrNull", err)
                }
                null
            }
        }

        return null
    }
}
