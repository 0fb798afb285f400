package search2

import android.content.Context
import android.util.Log
import app.dao.MailDao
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
        // LATEST lets a slow subscriber see only the newest list, though at most one list is
        // emitted here.
        return Flowable.create<List<SMessage>>({ emitter ->
            val mailDao = MailDao.getInstance()
            val accountId = account.id
            val or = if (option.and) false else true
            val from = and(option.searchFrom, keyword, or)
            val to = and(option.searchTo, keyword, or)
            val cc = and(option.searchCc, keyword, or)
            val subject = and(option.searchSubject, keyword, or)
            val seq = mailDao.getMessageSearch(accountId, from, to, cc, subject, "", range.first.toLong(), range.last.toLong(),
                    MailDao.MESSAGE_QUERY_LIMIT_SEARCH)?.use { cursor ->
                val messages = mailDao.fetchMessagesCursor(accountId, cursor, MailDao.MESSAGE_QUERY_LIMIT_SEARCH, null, null)
                        .map {
                            it.accountId = accountId
                            it
                        }
                messages
            }?.apply {
                emitter.onNext(this)
            }
            Logger2.printLog(Log.DEBUG, TAG, "[search/local] search done seq:[${seq?.size}]")
            emitter.onComplete()
        }, BackpressureStrategy.LATEST)
    }

    override fun cancel(clearResults: Boolean) {
        // cancel must follow at least one search, or lastOption!! throws NullPointerException. It
        // only reports progress and does not stop a running query.
        progressListener?.onNext(MailSearchProgress(-1, -1L, lastOption!!))
    }
}
