/*
 * Runs a server search paged in fixed 50-message ranges on top of the local hits, merging each
 * page into the shared map through the base class download and emitting sorted snapshots. The
 * caller's range only bounds the local seed; server pages always start at 1..50. A response
 * flagged as grep clears the account's stored search type and ends the stream with an error,
 * because Flowable.create turns the thrown exception into onError.
 */
package search2

import android.content.Context
import android.util.Log
import cinnamon.api.CinnamonClient
import cinnamon.api.LunarSearchCall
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

class LunarSearchApi(
        context: Context,
        account: Account,
        progressListener: PublishSubject<MailSearchProgress>?
) : AbstractCinnamonSearchApi(context, account, progressListener) {

    override fun search(keyword: String, option: SearchOptionModel, range: IntRange): Flowable<List<SMessage>> {
        return Flowable.create<List<SMessage>>({
            internalSearch(keyword, option, range, it)
            it.onComplete()
        }, BackpressureStrategy.BUFFER)
    }

    @Suppress("LongMethod")
    private fun internalSearch(keyword: String, option: SearchOptionModel, range: IntRange, emitter: FlowableEmitter<List<SMessage>>) {
        var searchResult: SearchResponse? = null
        var currentRange: IntRange = 1..50

        Logger2.printLog(Log.DEBUG, TAG, "[search/lunar] internalSearch keyword:$keyword option:${option.option} range:$range")
        val messageMap = collectMessages(keyword, option, range)
        notifyProgress(messageMap.size, 0L, option)
        while (true) {
            val call = LunarSearchCall(account, option, cancelRequest, currentRange, keyword)
            searchResult = CinnamonClient.callApi(account, call) as SearchResponse?
            Logger2.printLog(Log.DEBUG, TAG, "[search/lunar] client result size:${messageMap.size}")
            val resultSize = searchResult?.mails?.size
            val resultTotal = searchResult?.total
            val isThor = searchResult?.searchProgress
            Logger2.printLog(Log.DEBUG, TAG, "[search/lunar] server response :$resultSize/$resultTotal isThor?:$isThor")
            // The server total is capped at 300, the most the map keeps: a total of 1200 is
            // reported as 300, and a total of 0 or no response as 0.
            notifyProgress(messageMap.size, (searchResult?.total ?: 0L).coerceAtMost(300L), option)
            // This snapshot is sent before the grep check and the download, so the local hits show
            // even if this round fails.
            emitter.onNext(sortedMessages(messageMap))
            if (searchResult?.isGrepSearch == true) {
                // the server answered as grep: reset the stored search type and fail
                account.settings.setSupportSearchType("")
                throw IllegalArgumentException("invalid search type not lunar, grep")
            }
            downloadMessages(messageMap, searchResult) {
                notifyProgress(messageMap.size, (searchResult?.total ?: 0L).coerceAtMost(300L), option)
                emitter.onNext(sortedMessages(messageMap))
            }
            // Moves to the next page: 1..50 becomes 51..100.
            currentRange = currentRange.first + 50..currentRange.last + 50
            val result = searchResult
            // Stops when no response came, at 300 messages, when the total fits in one page, on a
            // short page, or after cancel. For a total of 120, pages 1..50 and 51..100 return 50
            // each and 101..150 returns 20, which ends the loop.
            if (result == null || messageMap.size >= 300 || result.total < 50L || (result.total >= 50L && result.mails.size < 50) || cancelled)
                break
        }
        notifyProgress(messageMap.size, (searchResult?.total ?: 0L).coerceAtMost(300L), option)
        emitter.onNext(sortedMessages(messageMap))
        Logger2.printLog(Log.DEBUG, TAG, "[search/lunar] serverMessage is over")
    }
}
