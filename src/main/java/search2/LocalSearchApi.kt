/*
 * Searches the messages stored on the device for one account and emits a single list, with no
 * server call. The query runs when the Flowable is subscribed; search itself only records the
 * option, so that cancel can report it in its progress marker.
 */
package search2

import android.content.Context
import android.util.Log
import app.dao.MessageDao
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import kotlin.ranges.IntRange
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.search.model.MailSearchProgress
import net.daum.android.mail.search.model.SearchOptionModel
import io.reactivex.subjects.PublishSubject
import app.ui.Logger2

class LocalSearchApi(
        private val context: Context,
        private val account: Account,
        private val progressListener: PublishSubject<MailSearchProgress>?
) : SearchApi {
    private var lastOption: SearchOptionModel? = null

    override fun search(keyword: String, option: SearchOptionModel, range: IntRange): Flowable<List<SMessage>> {
        lastOption = option
        Logger2.printLog(Log.DEBUG, TAG, "[search/local] search keyword:$keyword option:${option.option} range:$range")
        // LATEST is enough because exactly one list is emitted before completion.
        return Flowable.create<List<SMessage>>({ emitter ->
            val messageDao = MessageDao.instance
            val accountId = account.id
            // Option bits: 1 sender, 2 receiver, 4 subject, 8 body, 16 attachment name; a combined
            // search looks in senders and subjects, like the server's combined search.
            val flags = if (option.option and 4096 == 4096) 1 or 4 else option.option
            // range is 1-based: the first range.first - 1 hits are skipped, at most range.last read.
            val seq = messageDao.searchMessages(messageDao.getReadableDatabase(context), accountId, 0L, keyword, flags,
                    range.last)
                    .drop(range.first - 1)
                    .map {
                        // Each hit is stamped with this account's id before it is emitted.
                        it.accountId = accountId
                        it
                    }
                    .apply {
                        emitter.onNext(this)
                    }
            Logger2.printLog(Log.DEBUG, TAG, "[search/local] search done seq:[${seq.size}]")
            emitter.onComplete()
        }, BackpressureStrategy.LATEST)
    }

    override fun cancel(clearResults: Boolean) {
        // No query is stopped here; only the -1 marker with the last used option is sent.
        progressListener?.onNext(MailSearchProgress(-1, -1L, lastOption!!))
    }
}
