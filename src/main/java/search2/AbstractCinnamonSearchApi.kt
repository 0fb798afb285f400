/*
 * Shared base for the server-backed searches: it seeds a map keyed by mail id with local hits,
 * merges each server page into it, and hands out sorted snapshots. A subclass calls
 * collectMessages once, then calls downloadMessages for each server page; its callback and the
 * subclass loop report through notifyProgress and sortedMessages. cancel sets flags that those
 * helpers and the subclass loops read, aborts the pending server request and sends a progress of
 * -1 as the end marker.
 */
package search2

import android.content.Context
import android.util.Log
import net.daum.android.mail.command.cinnamon.api.CinnamonRequestCancel
import app.background.BackgroundTask
import app.dao.MailDao
import app.dao.MessageDao
import app.ui.model.NotModifiedException
import app.executor.ThreadPools
import app.mail.display.FeatureFlags
import io.reactivex.Completable
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.min
import kotlin.ranges.IntRange
import net.daum.android.mail.command.cinnamon.model.mail.SearchResponse
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.search.model.MailSearchProgress
import net.daum.android.mail.search.model.SearchOptionModel
import io.reactivex.subjects.PublishSubject
import app.ui.Logger2

internal const val TAG = "AbstractCinnamonSearchApi"

abstract class AbstractCinnamonSearchApi(
    val context: Context,
    val account: Account,
    private val progressListener: PublishSubject<MailSearchProgress>?
) : SearchApi {

    /**
     * Passed into each server call the subclasses build, so cancel can abort a request already in
     * flight.
     */
    protected val cancelRequest: CinnamonRequestCancel = CinnamonRequestCancel()

    /**
     * Subclass loops read this to stop paging, and notifyProgress reads it to hold back further
     * progress.
     */
    var cancelled = false
    private var clearResults = false

    override fun cancel(clearResults: Boolean) {
        this.cancelled = true
        this.clearResults = clearResults
        cancelRequest.cancel()
        // The -1 count and total mark the search as cancelled; notifyProgress checks cancelled, so
        // no later progress replaces this marker.
        progressListener?.onNext(MailSearchProgress(-1, -1L, SearchOptionModel()))
    }

    protected fun sortedMessages(messageMap: ConcurrentHashMap<String, SMessage>): List<SMessage> {
        return if (clearResults) {
            ArrayList()
        } else {
            // At most 300 entries are taken in the map's iteration order, and only those are
            // sorted, newest received date first.
            messageMap.values.asSequence()
                .take(300)
                .sortedWith(compareByDescending<SMessage> { it.getReceivedDate() })
                .toList()
        }
    }

    protected fun notifyProgress(resultCount: Int, resultTotal: Long, option: SearchOptionModel) {
        if (!cancelled)
            progressListener?.onNext(MailSearchProgress(resultCount, resultTotal, option))
    }

    protected fun collectMessages(keyword: String, option: SearchOptionModel, range: IntRange): ConcurrentHashMap<String, SMessage> {
        val messageMap = ConcurrentHashMap<String, SMessage>()
        val localSearch = LocalSearchApi(context, account, null)
        // Local hits are cut off at position 250 even if range.last is larger; blockingIterable
        // makes this wait for the local query, and keying by mailId drops duplicates and hits
        // without an id.
        localSearch.search(keyword, option, range.first..min(range.last, 250))
                .blockingIterable()
                .forEach { list ->
                    list.filter { it.mailId != null }.forEach {
                        messageMap[it.mailId!!] = it
                    }
                }
        return messageMap
    }

    /**
     * Merges one server page into messageMap: changed flags are written to the stored message, and
     * new or changed mails are downloaded in parallel, each finished download replacing its map
     * entry and calling notifyDetailDownloaded. Returns only after every download has ended or one
     * has failed.
     */
    protected fun downloadMessages(messageMap: ConcurrentHashMap<String, SMessage>, searchResult: SearchResponse?, notifyDetailDownloaded: () -> Unit) {
        val context = this.context
        val account = this.account
        // keeps the server messages with a mailId that are unknown here or whose seen/important
        // flags differ
        val newMessages = searchResult?.mails?.mapNotNull {
            try {
                // Converted like a listed mail, with the account's stored folder of its server
                // folder id; a mail of no stored folder is left out.
                MailDao.DEFAULT_INSTANCE.getFolderByFolderId(context, it.folderId, account.id)?.let { folder ->
                    app.util.MailUtils.convertCinnamonMails(context, account, folder, listOf(it)).first()
                }
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    Logger2.printLog(Log.DEBUG, "extension", "tryOrNull ${e.localizedMessage}")
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }
        }?.filter {
            it.mailId != null && messageMap[it.mailId ?: ""]?.run { isSeen != it.isSeen || isImportant != it.isImportant } != false
        }?.onEach {
            // The map entry is preferred; otherwise the stored message is looked up by mail id and
            // given its folder, so the update below can be written.
            val clientMessage = messageMap[it.mailId]
                    ?: MessageDao.instance.findByAccountMailId(context, it.mailId ?: "", account.id)?.apply {
                        folder = MailDao.folderDao.getFolder(context, folderId)
                    }
            clientMessage?.apply {
                if (isSeen != it.isSeen || isImportant != it.isImportant) {
                    Logger2.printLog(Log.DEBUG, TAG, "[search/lunar] clientMessage is updated $subject")
                    updateSeen(it.isSeen)
                    updateImportant(it.isImportant)
                    MessageDao.instance.updateMessageFields(MessageDao.instance.getReadableDatabase(context), this)
                }
            }
        }.orEmpty()
        // Runs on an account pool thread, which is why messageMap is a concurrent map.
        val handler: (SMessage) -> Unit = { message ->
            messageMap[message.mailId!!] = message
            notifyDetailDownloaded()
        }
        val sync = FeatureFlags.getSyncManager(context, account, null)
        try {
            val futures = newMessages.filter { null != it.folder }.onEach { message ->
                message.accountId = account.id
            }.map { message ->
                Logger2.printLog(Log.VERBOSE, TAG, "[cinnamon search] download ${message.mailId} s:${message.subject}")
                // Loads the message unless the search was cancelled, then hands the stored copy to
                // handler.
                ThreadPools.getAccountPool(account).submit(BackgroundTask(2, this, message, handler, sync))
            }
            // blocks until every submitted download has finished
            Completable.create {
                futures.forEach { future -> future.get() }
                it.onComplete()
            }.blockingAwait()
        } catch (t: Throwable) {
            Logger2.error(TAG, "Search#downloadMessage fail", t)
        } finally {
            Logger2.printLog(Log.VERBOSE, TAG, "[cinnamon search] download all done")
            // Closed only here, after the wait above, because the background tasks were given this
            // sync manager.
            sync.close()
        }
    }
}
