/*
 * Sends a GET to a fixed URL, optionally conditional on a previous modification time, and returns
 * the parsed body wrapped with the response headers in a Retrofit Response. Unchanged content
 * surfaces as NotModifiedException and other failures as ApiException, so callers tell the two
 * outcomes apart by which one they catch.
 */
package api

import android.util.Log
import app.folder.AppUtils
import app.ui.model.ApiException
import app.ui.model.NotModifiedException
import app.mail.util2.MailUtils
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import retrofit2.Response
import kotlin.io.use
import app.ui.Logger2

// If-Modified-Since 헤더를 붙인 GET 요청, 304 응답은 NotModifiedException
class IfModifiedSinceRequest(
    val tag: String,
    val lastModifiedSupplier: () -> Any?,
    val url: String,
    val responseParser: (okhttp3.Response) -> Any?
) {
    suspend fun request(ifModifiedSince: String?): Response<Any?> {
        // lastModifiedSupplier is invoked here only to log its value beside the header value
        // actually sent.
        Logger2.printLog(Log.INFO, "CinnamonAPI", StringBuilder("[").apply { append(tag) }.apply { append("] ifModifiedSince(") }.apply { append(lastModifiedSupplier()) }.apply { append(")=") }.append(ifModifiedSince).toString())
        val client =
            MailUtils.buildHttpClient(true, true, 1000L, 5000L)
        val call = okhttp3.Request.Builder().apply {
            url(url)
            method("GET", null)
            // A null or empty value adds no header, so the request is unconditional.
            if (ifModifiedSince != null && ifModifiedSince.isNotEmpty()) {
                header("If-Modified-Since", ifModifiedSince)
            }
            addHeader(
                "User-Agent",
                AppUtils.getUserAgent()
            )
        }.let {
            FirebasePerfOkHttpClient.execute(
                client.newCall(it.build())
            )
        }

        // use closes the response after the branch ends, whether it returns or throws, so
        // responseParser must read the body before it returns.
        return call.use { response ->
            when {
                // isSuccessful is checked first, so 304 is tested only when it is false. Any other
                // status throws ApiException with its code.
                response.isSuccessful -> Response.success(
                    responseParser(response),
                    response.headers
                )
                response.code == 304 -> throw NotModifiedException("get tenth fail $url")
                else -> throw ApiException(response.code)
            }
        }
    }
}
