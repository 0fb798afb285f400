/*
 * Runs one of two background jobs chosen by type. The context constructor builds type 1, which
 * turns the notification delegate on or off for this app and always completes its
 * TaskCompletionSource. The executor constructor builds type 3, which takes the else branch: it
 * logs pool activity, then fires a GET at a URL found in the given string and only logs the
 * status, swallowing every failure.
 */
package app.work

import app.ui.LogHelper
import android.app.NotificationManager
import android.content.Context
import android.os.Binder
import android.text.TextUtils
import android.util.Log
import app.ui.Logger2
import app.mail.loader.UrlPrefetcher
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import app.ui.model.NotModifiedException
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor
import kotlin.io.use

/**
 * type picks the branch in run: 1, and any other value runs the HTTP request. first and second
 * are cast per branch, so wrong arguments throw ClassCastException. (Types 0 and 2, library
 * internals that nothing creates, are in BackgroundTaskInternals.)
 */
class BackgroundTask(val type: Int, val first: Any?, val second: Any?, val flag: Boolean) : Runnable {

    constructor(context: Context, supportNotification: Boolean, completionSource: TaskCompletionSource<Void>) : this(1, context, completionSource, supportNotification)

    /**
     * Here flag holds isUser, which only picks the pool name shown in the log line.
     */
    constructor(isUser: Boolean, userExecutor: ExecutorService, sentNotification: String) : this(3, userExecutor, sentNotification, isUser)

    override fun run() {
        val isUser = flag
        val value = second
        when(type) {
            1 -> {
                val context = first as Context
                val completionSource = value as TaskCompletionSource<Void>
                try {
                    // Only a call whose Binder calling uid equals this app's uid changes anything;
                    // otherwise it logs an error, and the finally still completes the source.
                    if (Binder.getCallingUid() == context.getApplicationInfo().uid) {
                        val appContext = context.getApplicationContext() ?: context
                        // The marker is written with apply before the delegate is touched, so it
                        // is recorded even if the delegate change below throws.
                        appContext.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE).edit().putBoolean("proxy_notification_initialized", true).apply()
                        val nm = context.getSystemService(NotificationManager::class.java)
                        // True sets the delegate; false clears it only when it currently names
                        // this package, leaving any other delegate alone.
                        if (isUser) {
                            nm.notificationDelegate = "com.google.android.gms"
                        }else if ("com.google.android.gms" == nm.notificationDelegate) {
                            nm.notificationDelegate = null
                        }
                    } else {
                        Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName())
                    }
                } finally {
                    // trySetResult does not throw when the source is already complete, so this
                    // finally adds no exception of its own and waiters are released on every path.
                    completionSource.trySetResult(null)
                }
            }
            else -> {
                val executor = first as ExecutorService
                val sentNotification = value as String
                var poolType = if(isUser) "common" else "examplecorp"
                // This is null when the executor is not a ThreadPoolExecutor, and it is then
                // logged as "null".
                val activeCount = (executor as? ThreadPoolExecutor)?.getActiveCount();
                Logger2.printLog(Log.DEBUG, "LimitedHttpRequest", "[sentNoti] $poolType pool=$activeCount url=${sentNotification}");
                // The string must contain "http" somewhere; an empty or http-free string makes no
                // request at all.
                if(sentNotification.isNotEmpty() && sentNotification.contains("http")) {
                    val httpClient = UrlPrefetcher.okHttpClient
                    val userAgent = UrlPrefetcher.userAgent
                    val response = try {
                        // "http" 앞의 문자열을 잘라내고 ".." 을 "." 으로 정리
                        val safeUrl = if (TextUtils.isEmpty(sentNotification)) {
                            sentNotification
                        } else {
                            (if (!sentNotification.startsWith("http") && sentNotification.contains("http")) sentNotification.substring(sentNotification.indexOf("http")) else sentNotification)
                                .replace("..", ".")
                        }
                        okhttp3.Request.Builder().apply {
                            url(safeUrl)
                            header("User-Agent", userAgent)
                            method("GET", null)
                        }.let {
                            FirebasePerfOkHttpClient.execute(
                                httpClient.newCall(it.build()),
                            )
                        }
                    } catch (e: Throwable) {
                        if (e is NotModifiedException) {
                            LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                        } else {
                            Logger2.error("extension", "tryOrNull", e)
                        }
                        null
                    }
                    // The body is never read, and use only closes the response. Any code but 200,
                    // even another 2xx, is logged as a failure.
                    response?.use {
                        it.let {
                            when (it.code) {
                                200 -> {
                                    Logger2.printLog(Log.VERBOSE, "okhttp", "requestGet success url:$sentNotification");
                                }
                                else -> Logger2.printLog(
                                    Log.WARN, "okhttp", "requestGet fail code=${it.code} url:$sentNotification"
                                );
                            }
                        }
                    }
                }

            }
        }
    }
}
