/*
 * Lets one object act as any of several callback interfaces, with kind choosing the branch and
 * payload cast to the object that branch needs. then(Task) handles a Crashlytics report enqueue
 * result (17), releases a latch (18), or turns a messaging reply bundle into a token or an
 * IOException. execute cleans up or reads the event store, or schedules uploads. apply posts a
 * gzip JSON request over HttpURLConnection (4), groups cursor rows into metadata sets (11), or
 * encodes a session event to bytes. The remaining entry points ignore kind, and a payload that
 * does not match its kind fails with ClassCastException.
 */
package app.dispatch

import android.database.Cursor
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.v1_2
import backendcontext.TransportContext
import builders.MetricsBuilder
import callbacks.IndexedCallback
import cct.BackendRequest
import cct.BackendResponse
import cct.CctTransportBackend
import cinnamon.CinnamonDownloadTask
import cinnamonapi.CinnamonException
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.kakao.adfit.common.volley.Response
import com.kakao.adfit.common.volley.VolleyError
import common.Work
import compat.Action
import compat.ViewCommand
import completion.CompletionEmitter
import crashlytics.CrashlyticsLogger
import crashlytics.NativeComponent
import crashlytics.NativeComponentHolder
import deferred.DeferredHandler
import app.ui.Provider
import app.update.DeviceIdManager
import encoding.EncodingException
import errors.EmitterErrors
import eventstore.CleanUpFunction
import eventstore.EventMetadata
import eventstore.SqliteEventStore
import eventstore.StoreCallback
import eventstore.StoreFunction
import function.ThrowingFunction
import hash.Hashing
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.security.NoSuchAlgorithmException
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlin.text.Charsets
import listing.ItemLoader
import listing.ListLoader
import logging.MessageLog
import mailaccess.MailGetter
import mailstore.MessageStore
import metrics.ClientMetrics
import model.LogResponse
import net.daum.android.mail.legacy.model.SMessage
import queries.QueryFunction
import reactive.CompletableSubscriber
import reactive.SingleSubscriber
import reactive.StreamSubscriber
import reports.CrashReport
import scheduling.UploadWorker
import scheduling.WorkInitializer
import scheduling.WorkScheduler
import sessions.EventGdtLogger
import sessions.SessionEvent
import sessions.SessionEvents
import single.ResultEmitter
import stream.ItemEmitter
import synchronization.CriticalSection
import time.Clock
import com.google.android.datatransport.runtime.logging.Logging
import app.ui.Logger2

/**
 * The callbacks of TaskHandler that nothing in the program creates: decompiled library internals
 * (datatransport backend and event store, Firebase messaging and sessions, Crashlytics, the ad
 * SDK's Volley errors, DrawerLayout and BottomSheetDragHandleView accessibility), kept unchanged
 * under the same constructor shape.
 */
class TaskHandlerInternals(val `payload`: Any?, val `kind`: Int) : ViewCommand, ThrowingFunction,
        StoreFunction, Action, DeferredHandler, Continuation<Any?, Any?>, SuccessContinuation<Any?, Any?>,
        Transformer, Response.ErrorListener, Work {

    /**
     * kind is not consulted; payload is cast to a three-argument function and passed to h_2.y
     * together with the Volley error.
     */
    override fun onErrorResponse(error: VolleyError) {
        com.kakao.adfit.a.h_2.y(payload as Function3<*, *, *, *>, error)
    }

    /**
     * Kinds 17 and 18 have their own branches; every other kind goes to the reply-bundle branch.
     */
    override fun then(task: Task<Any?>): Any? {
        when (kind) {
            17 -> {
                val logger = CrashlyticsLogger.instance
                // A successful task carries a CrashReport whose file is deleted here. The returned
                // true reflects only the enqueue, so it is still true when the delete fails and
                // only a warning is logged.
                if (task.isSuccessful) {
                    val result = task.result as CrashReport
                    logger.debug("Crashlytics report successfully enqueued to DataTransport: " + result.sessionId, null)
                    val reportFile = result.reportFile
                    if (reportFile.delete()) {
                        logger.debug("Deleted report file: " + reportFile.path, null)
                    } else {
                        logger.warn("Crashlytics could not delete report file: " + reportFile.path, null)
                    }
                    return true
                } else {
                    // On failure the task's exception is logged, the report file is not touched,
                    // and false is returned.
                    logger.warn("Crashlytics report could not be enqueued to DataTransport", task.exception)
                    return false
                }
            }
            18 -> {
                // The task's outcome is ignored; one waiter on the latch is released and null
                // returned.
                val latch = payload as CountDownLatch
                latch.countDown()
                return null
            }
            else -> {
                // getResult rethrows an IOException failure as it is, and a null bundle is treated
                // as SERVICE_NOT_AVAILABLE.
                val result = task.getResult(IOException::class.java) as Bundle?
                    ?: throw IOException("SERVICE_NOT_AVAILABLE")
                // Keys are tried in order: registration_id, then unregistered, then error. A
                // bundle holding only error=RST throws INSTANCE_ID_RESET, any other non-null error
                // string becomes the IOException message, and a bundle with none of the three keys
                // is logged with a stack trace and throws SERVICE_NOT_AVAILABLE.
                var token = result.getString("registration_id")
                if (token == null) {
                    token = result.getString("unregistered")
                    if (token == null) {
                        val error = result.getString("error")
                        if ("RST" == error) {
                            throw IOException("INSTANCE_ID_RESET")
                        }
                        if (error != null) {
                            throw IOException(error)
                        }
                        Log.w("FirebaseMessaging", "Unexpected response: " + result, Throwable())
                        throw IOException("SERVICE_NOT_AVAILABLE")
                    }
                }
                return token
            }
        }
    }

    /**
     * Kinds 5, 6 and 7 work on a SqliteEventStore; every other kind schedules work from a
     * WorkInitializer.
     */
    override fun execute(): Any? {
        when (kind) {
            5 -> {
                val store = payload as SqliteEventStore
                // The cutoff is the clock time minus the configured clean-up age; a clock at
                // 10,000,000 ms and an age of 1,000,000 ms give 9,000,000. CleanUpFunction runs in
                // a transaction and its result is returned as an Int.
                val cutoff = (store.wallClock as Clock).getTime() - store.config.eventCleanUpAge
                return store.inTransaction(CleanUpFunction(store, cutoff)) as Int
            }
            6 -> {
                val store = (payload as UploadWorker).eventStore as SqliteEventStore
                // StoreCallback with argument 0 runs in a transaction and its result is discarded.
                store.inTransaction(StoreCallback(store, 0))
                return null
            }
            7 -> {
                val store = payload as SqliteEventStore
                val builder = MetricsBuilder()
                val map = HashMap<Any?, Any?>()
                val database = store.getDatabase()
                // The transaction is opened by hand, and setTransactionSuccessful is reached only
                // when the cursor read returns. If the read throws, endTransaction in finally runs
                // without it, so the transaction is rolled back.
                database.beginTransaction()
                val metrics = try {
                    // tryWithCursor hands the cursor of the dropped-event query to a QueryFunction
                    // that holds the same map and builder, and the ClientMetrics it returns is the
                    // branch's result.
                    val loaded = SqliteEventStore.tryWithCursor(
                        database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            arrayOf<String>()), QueryFunction(store, map, builder, 4)) as ClientMetrics
                    database.setTransactionSuccessful()
                    loaded
                } finally {
                    database.endTransaction()
                }
                return metrics
            }
            else -> {
                val initializer = payload as WorkInitializer
                val store = initializer.store as SqliteEventStore
                // The contexts returned by IndexedCallback(7) are each passed to schedule with 1
                // and false.
                for (transportContext in store.inTransaction(IndexedCallback(7)) as Iterable<TransportContext>) {
                    (initializer.scheduler as WorkScheduler).schedule(transportContext, 1, false)
                }
                return null
            }
        }
    }

    /**
     * For any kind, the input is ignored and a task already completed with payload is returned.
     */
    override fun then(o: Any?): Task<Any?> {
        return Tasks.forResult(payload)
    }

    /**
     * Kind 4 sends a backend request, kind 11 fills a map from a cursor, and every other kind
     * encodes a session event.
     */
    override fun apply(o: Any?): Any? {
        when (kind) {
            4 -> {
                val backend = payload as CctTransportBackend
                val request = o as BackendRequest
                val url = request.url
                val tag = "TRuntime." + "CctTransportBackend"
                if (Log.isLoggable(tag, 4)) {
                    Log.i(tag, String.format("Making request to: %s", url))
                }
                // The connect timeout is fixed at 30 s and the read timeout comes from the
                // backend. Redirects are not followed, so a 3xx reply reaches the branch below
                // that returns its Location.
                val connection = request.url.openConnection() as HttpURLConnection
                connection.connectTimeout = 30000
                connection.readTimeout = backend.readTimeout
                connection.doOutput = true
                connection.instanceFollowRedirects = false
                connection.requestMethod = "POST"
                connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.9"))
                // These headers match the GZIPOutputStream used for the body and the gzip check on
                // the reply.
                connection.setRequestProperty("Content-Encoding", "gzip")
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setRequestProperty("Accept-Encoding", "gzip")
                // The API key header is sent only when the request has a key.
                val apiKey = request.apiKey
                if (apiKey != null) {
                    connection.setRequestProperty("X-Goog-Api-Key", apiKey)
                }
                // Failures while writing the body become responses, not exceptions: connection
                // failures give 500, encoding and other IO errors give 400, each with no redirect
                // URL and a zero wait. ConnectException and UnknownHostException must be caught
                // before IOException, because both are subclasses of it.
                try {
                    connection.outputStream.use { outputStream ->
                        GZIPOutputStream(outputStream).use { stream ->
                            backend.dataEncoder.encode(request.requestBody, BufferedWriter(OutputStreamWriter(stream)))
                        }
                    }
                } catch (e: ConnectException) {
                    Logging.e("CctTransportBackend", "Couldn't open connection, returning with 500", e)
                    return BackendResponse(500, null, 0L)
                } catch (e: UnknownHostException) {
                    Logging.e("CctTransportBackend", "Couldn't open connection, returning with 500", e)
                    return BackendResponse(500, null, 0L)
                } catch (e: EncodingException) {
                    Logging.e("CctTransportBackend", "Couldn't encode request, returning with 400", e)
                    return BackendResponse(400, null, 0L)
                } catch (e: IOException) {
                    Logging.e("CctTransportBackend", "Couldn't encode request, returning with 400", e)
                    return BackendResponse(400, null, 0L)
                }
                val responseCode = connection.responseCode
                val statusTag = "TRuntime." + "CctTransportBackend"
                if (Log.isLoggable(statusTag, 4)) {
                    Log.i(statusTag, String.format("Status Code: %d", responseCode))
                }
                Logging.d("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
                Logging.d("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"))
                // For 301, 302 and 307 the Location header is returned as a URL with a zero wait.
                // Any other code except 200 is returned alone, so a 503 gives BackendResponse(503,
                // null, 0); only a 200 reads the body.
                if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
                    if (responseCode != 200) {
                        return BackendResponse(responseCode, null, 0L)
                    }
                    connection.inputStream.use { inputStream ->
                        val stream: InputStream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                            GZIPInputStream(inputStream)
                        } else {
                            inputStream
                        }
                        stream.use {
                            // Of the parsed LogResponse only nextRequestWaitMillis is kept and
                            // returned with the status code.
                            val nextRequestMillis =
                                LogResponse.fromJson(BufferedReader(InputStreamReader(stream))).nextRequestWaitMillis
                            return BackendResponse(responseCode, null, nextRequestMillis)
                        }
                    }
                } else {
                    val headerField = connection.getHeaderField("Location")
                    return BackendResponse(responseCode, URL(headerField), 0L)
                }
            }
            11 -> {
                // Rows are grouped by the long in column 0. A HashSet is created the first time an
                // id is seen, and each row adds an EventMetadata built from columns 1 and 2. The
                // map is filled in place and null is returned.
                val map = payload as MutableMap<Long, MutableSet<EventMetadata>>
                val cursor = o as Cursor
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(0)
                    var set = map[id]
                    if (set == null) {
                        set = HashSet()
                        map[id] = set
                    }
                    set.add(EventMetadata(cursor.getString(1), cursor.getString(2)))
                }
                return null
            }
            else -> {
                // payload is only cast to check its type. The event is encoded to a string,
                // logged, and returned as UTF-8 bytes.
                payload as EventGdtLogger
                val event = o as SessionEvent
                val encoded = SessionEvents.SESSION_EVENT_ENCODER.encode(event)
                Log.d("EventGDTLogger", "Session Event: " + encoded)
                return encoded.toByteArray(Charsets.UTF_8)
            }
        }
    }

    /**
     * Kind 2 acts on a DrawerLayout; every other kind returns the result of b() on the drag handle
     * view.
     */
    override fun perform(view: View): Boolean {
        when (kind) {
            2 -> {
                val layout = payload as DrawerLayout
                // c(view) is called and true returned only when DrawerLayout.l accepts the view
                // and h(view) is not 2; otherwise false is returned.
                if (DrawerLayout.l(view) && layout.h(view) != 2) {
                    layout.c(view)
                    return true
                }
                return false
            }
            else -> {
                val handleView = payload as BottomSheetDragHandleView
                return handleView.b()
            }
        }
    }

    /**
     * For any kind, a() is called on the payload.
     */
    override fun run() {
        (payload as v1_2).a()
    }

    /**
     * The debug line is written before provider.get() runs, and the component it returns is stored
     * in the holder's availableComponent.
     */
    override fun handle(provider: Provider) {
        val holder = payload as NativeComponentHolder
        CrashlyticsLogger.instance.debug("Crashlytics native component now available.", null)
        val component = provider.get() as NativeComponent
        holder.availableComponent.set(component)
    }

}
