/*
 * Passes a message from search results to a callback once its full body is available. Unless the
 * search API is cancelled, a message that is already fully downloaded goes straight to the
 * callback. Otherwise the sync manager updates it, and the stored copy is read back by mail id and
 * account. That copy gets its folder attached and is then passed on. If no stored copy is found,
 * only a debug line is logged.
 */
package app.background

import android.content.Context

import app.dao.MailDao
import app.dao.MessageDao

import net.daum.android.mail.legacy.model.SMessage

import search2.AbstractCinnamonSearchApi

import app.ui.Logger2

import mail.sync3.SyncManager

/**
 * A Runnable that runs the task chosen by kind. first through fourth must hold the types cast in
 * that branch, or run throws ClassCastException. (Kinds 0 and 1, library internals that nothing
 * creates, are in BackgroundTaskInternals.)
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
        // The when has only an else branch, so run takes this download path for every kind value.
        when (kind) {
            else -> {
                val api: AbstractCinnamonSearchApi = first as AbstractCinnamonSearchApi
                val message: SMessage = second as SMessage
                val onDownloaded: Function1<SMessage, Unit> =
                    third as Function1<SMessage, Unit>
                val syncManager: SyncManager = fourth as SyncManager
                // A cancelled search drops the message: the callback is not called and nothing is
                // logged.
                if (!api.cancelled) {
                    if (message.isFullDownloaded) {
                        onDownloaded(message)
                    } else {
                        var m: SMessage? = null
                        // The update runs before the lookup, and the callback receives the copy
                        // read back from the database, not the message passed in.
                        syncManager.updateMessage(
                            api.context, message.folder, message
                        )
                        val messageFromDb: SMessage? = MessageDao.instance.findByAccountMailId(
                            api.context,
                            message.mailId!!,
                            api.account.getId()
                        )
                        if (messageFromDb != null) {
                            // The folder is resolved from folderId and set on the copy before it
                            // reaches the callback.
                            messageFromDb.folder = (
                                MailDao.DEFAULT_INSTANCE.getFolder(
                                    api.context, messageFromDb.folderId
                                )
                            )
                            m = messageFromDb
                        }
                        // m is non-null exactly when the database lookup found the message.
                        if (m != null) {
                            onDownloaded(m)
                        } else {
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
