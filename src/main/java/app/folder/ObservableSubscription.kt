package app.folder

import android.content.Context
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.MaybeTransformer
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import org.reactivestreams.Publisher

/**
 * The stream transformer handed out by RxHelper; what it does depends on kind:
 * 0 subscribes the stream on the given scheduler (fromMailPool / fromScheduler),
 * 1 delivers the results on the main thread of the given context (fromContext).
 */
class ObservableSubscription<T> private constructor(
    private val scheduler: Scheduler?,
    private val context: Context?,
    private val kind: Int
) : SingleTransformer<T, T>, ObservableTransformer<T, T>, MaybeTransformer<T, T>, FlowableTransformer<T, T>,
    CompletableTransformer {

    constructor(scheduler: Scheduler, kind: Int) : this(scheduler, null, kind)

    constructor(context: Context, kind: Int) : this(null, context, kind)

    private fun mainScheduler(): Scheduler = AndroidSchedulers.from(context!!.mainLooper)

    override fun apply(upstream: Single<T>): SingleSource<T> = when (kind) {
        0 -> upstream.subscribeOn(scheduler!!)
        1 -> upstream.observeOn(mainScheduler())
        else -> throw IllegalStateException("unknown kind $kind")
    }

    override fun apply(upstream: Observable<T>): ObservableSource<T> = when (kind) {
        0 -> upstream.subscribeOn(scheduler!!)
        1 -> upstream.observeOn(mainScheduler())
        else -> throw IllegalStateException("unknown kind $kind")
    }

    override fun apply(upstream: Maybe<T>): MaybeSource<T> = when (kind) {
        0 -> upstream.subscribeOn(scheduler!!)
        1 -> upstream.observeOn(mainScheduler())
        else -> throw IllegalStateException("unknown kind $kind")
    }

    override fun apply(upstream: Flowable<T>): Publisher<T> = when (kind) {
        0 -> upstream.subscribeOn(scheduler!!)
        1 -> upstream.observeOn(mainScheduler())
        else -> throw IllegalStateException("unknown kind $kind")
    }

    override fun apply(upstream: Completable): CompletableSource = when (kind) {
        0 -> upstream.subscribeOn(scheduler!!)
        1 -> upstream.observeOn(mainScheduler())
        else -> throw IllegalStateException("unknown kind $kind")
    }
}
