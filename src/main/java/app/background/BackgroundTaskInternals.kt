/*
 * Runs one of two branches chosen by kind, taking its inputs from four untyped slots that each
 * branch casts. Kind 0 looks up the transport backend named by eventContext.a and, if one exists,
 * hands a TaskRunner for the converted event to the runtime's executor. It then reports null to
 * the callback, or an exception when a step fails. Every other kind passes a reference, context,
 * web view and latch to the ad SDK.
 */
package app.background

import android.content.Context
import android.webkit.WebView

import g7.f_2

import j7.i_2
import j7.j_2

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

import p7.l_2

/**
 * Kinds 0 and 1 of [BackgroundTask], moved unchanged: the datatransport runtime's event scheduling
 * and the ad SDK's web-view user-agent read. Nothing in the program creates either.
 */
class BackgroundTaskInternals(val kind: Int, val first: Any?, val second: Any?, val third: Any?, val fourth: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val transportRuntime = first as TransportRuntime
                val eventContext = second as j_2
                val callback = third as f_2
                val event = fourth as i_2

                val LOGGER = TransportRuntime.LOGGER
                try {
                    // The lookup yields null when no backend is registered under that name.
                    val transportBackend = transportRuntime.backendRegistry.a(eventContext.a)
                    if (transportBackend == null) {
                        val message = String.format(
                            "Transport backend '%s' is not registered", eventContext.a
                        )
                        LOGGER.warning(message)
                        // The callback gets an IllegalArgumentException and nothing is scheduled.
                        callback.d(java.lang.IllegalArgumentException(message))
                    } else {
                        (transportRuntime.executor as l_2).x(
                            TaskRunner(
                                transportRuntime,
                                eventContext,
                                (transportBackend as h7.d_2).a(event),
                                0
                            )
                        )
                        // Success is reported once x has returned.
                        callback.d(null)
                    }
                } catch (e: Exception) {
                    // An exception from callback.d(null) also lands here, so the callback is then
                    // called a second time, with that exception.
                    LOGGER.warning("Error scheduling event " + e.message)
                    callback.d(e)
                }

            }

            else -> {
                // This branch runs for every kind other than 0, not only 1.
                val reference: AtomicReference<*> = first as AtomicReference<*>
                val context: Context = second as Context
                val webView: WebView = third as WebView
                val latch: CountDownLatch = fourth as CountDownLatch

                // The reference is cast unchecked to AtomicReference<String>; no check is made on
                // its contents.
                com.kakao.adfit.n.i_2.b(
                    (reference as AtomicReference<String>),
                    context,
                    webView,
                    latch
                )
            }

        }
    }
}
