/*
 * Queues one BackgroundTask per URL on a shared executor, choosing the pool by whether the work is
 * background. The user agent and HTTP client are created once, when the object is first used, and
 * are shared by every caller.
 */
package app.mail.loader

import android.webkit.WebSettings

import java.util.concurrent.ExecutorService

import app.mail.util.MailUtils
import app.executor.SentNotiPoolType
import app.work.BackgroundTask

object UrlPrefetcher {

    @JvmField
    val userAgent: String = WebSettings.getDefaultUserAgent(MailUtils.getApplicationInstance().applicationContext)

    @JvmField
    val okHttpClient = MailUtils.buildHttpClient(false, false, 3_000L, 5_000L)

    @JvmStatic
    fun prefetchUrls(urls: List<String>, isBackground: Boolean) {
        // Background requests go to the COMMON pool and all others to the DAUM pool.
        val executorService: ExecutorService =
            if (isBackground) SentNotiPoolType.COMMON.executor
            else SentNotiPoolType.DAUM.executor
        // An empty list queues nothing and a duplicate URL is queued twice; each task also gets
        // the executor that runs it.
        for (url in urls) {
            executorService.execute(
                BackgroundTask(
                    isBackground,
                    executorService,
                    url
                )
            )
        }
    }
}
