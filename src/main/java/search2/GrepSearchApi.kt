/*
 * Runs a paged server grep search on top of the local hits. The local results are emitted first;
 * each round then requests the next page with the server's offset, downloads new or changed mails
 * into the shared map and emits a fresh sorted list. Progress and emissions go through the base
 * class helpers, and the loop ends as described before its break.
 */
package search2

import android.content.Context
import android.util.Log
import cinnamon.api.CinnamonClient
import cinnamon.api.GrepSearchCall
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import kotlin.ranges.IntRange
import net.daum.android.mail.command.cinnamon.model.mail.SearchResponse
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.search.model.SearchOptionModel
import io.reactivex.subjects.PublishSubject
import net.daum.android.mail.search.model.MailSearchProgress
import app.ui.Logger2

class GrepSearchApi(
        context: Context,
        account: Account,
        progressListener: PublishSubject<MailSearchProgress>?
) : AbstractCinnamonSearchApi(context, account, progressListener) {
    /**
     * Empty for the first request; after each round it holds the offset the server returned, or
     * empty when none came back.
     */
    var nextOffset: String = ""
    /**
     * Grows by 100 each round and serves as the progress total, but never below the map size:
     * after two rounds with 150 messages the total is 200, and with 250 messages it is 250.
     */
    private var searchOffset = 0

    override fun search(keyword: String, option: SearchOptionModel, range: IntRange): Flowable<List<SMessage>> {
        // internalSearch blocks until the paging ends, and then the stream completes; BUFFER keeps
        // every list emitted while the subscriber is slower.
        return Flowable.create<List<SMessage>>({
            internalSearch(keyword, option, range, it)
            it.onComplete()
        }, BackpressureStrategy.BUFFER)
    }

    @Suppress("NestedBlockDepth")
    private fun internalSearch(keyword: String, option: SearchOptionModel, range: IntRange, emitter: FlowableEmitter<List<SMessage>>) {
        Logger2.printLog(Log.DEBUG, TAG, "[search/grep] internalSearch keyword:$keyword option:${option.option} range:$range")
        val messageMap = collectMessages(keyword, option, range)
        while (true) {
            Logger2.printLog(Log.DEBUG, TAG, "[search/grep] client result size:${messageMap.size}")
            // Emitted before each request, so the first list a subscriber sees holds the local
            // results.
            emitter.onNext(sortedMessages(messageMap))
            searchOffset += 100
            notifyProgress(messageMap.size, searchOffset.coerceAtLeast(messageMap.size).toLong(), option)
            val call = GrepSearchCall(account, option, cancelRequest, keyword, nextOffset)
            val searchResult = CinnamonClient.callApi(account, call) as SearchResponse?
            val resultSize = searchResult?.mails?.size
            val resultTotal = searchResult?.total
            val isThor = searchResult?.searchProgress
            Logger2.printLog(Log.DEBUG, TAG, "[search/grep] server response :$resultSize/$resultTotal isThor?:$isThor")
            downloadMessages(messageMap, searchResult) {
                notifyProgress(messageMap.size, searchOffset.coerceAtLeast(messageMap.size).toLong(), option)
                emitter.onNext(sortedMessages(messageMap))
            }
            nextOffset = searchResult?.searchProgress?.nextOffset ?: ""
            // Stops when no response arrives, on the server's last page, at the 300-message cap, or after cancel.
            if (searchResult == null || searchResult.searchProgress?.lastSearch == true || messageMap.size >= 300 || cancelled)
                break
        }
        notifyProgress(messageMap.size, searchOffset.coerceAtLeast(messageMap.size).toLong(), option)
        emitter.onNext(sortedMessages(messageMap))
        Logger2.printLog(Log.DEBUG, TAG, "[search/grep] serverMessage is over")
    }
}
