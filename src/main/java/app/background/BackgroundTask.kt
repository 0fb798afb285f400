package app.background

import android.content.Context
import android.webkit.WebView

import g7.f_2

import app.dao.MailDao
import app.dao.MessageDao

import j7.i_2
import j7.j_2

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

import net.daum.android.mail.legacy.model.SMessage

import p7.l_2

import search2.AbstractCinnamonSearchApi

import app.ui.Logger2

import mail.sync3.SyncManager

/**
 * A Runnable that runs one of three tasks chosen by kind. first through fourth must hold the types
 * cast in that branch, or run throws ClassCastException.
 */
class BackgroundTask
    : Runnable {


    // Selects which task run() performs
    val kind: Int
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?

    constructor(kind: Int, first: Any?, second: Any?, third: Any?, fourth: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }


    override fun run() {
        when (kind) {
            0 -> {
                val transportRuntime = first as TransportRuntime
                val eventContext = second as j_2
                val callback = third as f_2
                val event = fourth as i_2

                val LOGGER = TransportRuntime.LOGGER
                try {
                    val transportBackend = transportRuntime.backendRegistry.a(eventContext.a)
                    // An unregistered backend is reported to the callback as an
                    // IllegalArgumentException instead of being thrown.
                    if (transportBackend == null) {
                        val message = String.format(
                            "Transport backend '%s' is not registered", eventContext.a
                        )
                        LOGGER.warning(message)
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
                        // Success is reported as soon as the TaskRunner is handed to the executor.
                        callback.d(null)
                    }
                } catch (e: Exception) {
                    LOGGER.warning("Error scheduling event " + e.message)
                    callback.d(e)
                }

            }

            1 -> {
                val reference: AtomicReference<*> = first as AtomicReference<*>
                val context: Context = second as Context
                val webView: WebView = third as WebView
                val latch: CountDownLatch = fourth as CountDownLatch

                // Unchecked cast: the reference is taken to hold a String.
                com.kakao.adfit.n.i_2.b(
                    (reference as AtomicReference<String>),
                    context,
                    webView,
                    latch
                )
            }

            else -> {
                val api: AbstractCinnamonSearchApi = first as AbstractCinnamonSearchApi
                val message: SMessage = second as SMessage
                val onDownloaded: Function1<SMessage, Unit> =
                    third as Function1<SMessage, Unit>
                val syncManager: SyncManager = fourth as SyncManager
                // A cancelled search neither loads the message nor calls onDownloaded.
                if (!api.cancelled) {
                    if (message.isFullDownloaded) {
                        onDownloaded(message)
                    } else {
                        // Stays null unless the database lookup finds the message.
                        var m: SMessage? = null
                        // Updates the message through syncManager, then reads it back from the
                        // database, so onDownloaded receives the stored copy with its folder set.
                        syncManager.updateMessage(
                            api.context, message.folder, message
                        )
                        // Throws NullPointerException when the message has no mail id.
                        val messageFromDb: SMessage? = MessageDao.instance.findByAccountMailId(
                            api.context,
                            message.mailId!!,
                            api.account.getId()
                        )
                        if (messageFromDb != null) {
                            messageFromDb.folder = (
                                MailDao.DEFAULT_INSTANCE.getFolder(
                                    api.context, messageFromDb.folderId
                                )
                            )
                            m = messageFromDb
                        }
                        if (m != null) {
                            onDownloaded(m as SMessage)
                        } else {
                            // With no stored row, onDownloaded is never called, and only a debug
                            // log records it.
                            Logger2.debug(
                                "AbstractCinnamonSearchApi",
                                "[cinnamon search] download fail db not exist " + message.mailId + " s:"
                                        + message.subject
                            )
                        }
                    }
                }
            }

        }
    }

}
