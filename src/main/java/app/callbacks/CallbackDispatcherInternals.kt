/*
 * Turns a completion or error signal into an action on the object held in target, chosen by kind.
 * invoke takes the raw value, casts it to Throwable? and hands it to onError, then returns Unit.
 * onError casts target to the type its kind expects, so a target of any other type throws
 * ClassCastException. Both methods throw IllegalStateException for any kind outside 1, 3-9 and 11.
 */
package app.callbacks

import app.folder.RxHelper
import app.mail.sync5.MailSessionStore
import app.mail.util.FutureHolder
import app.paging.UiEvent
import app.paging.UiEventSink
import app.util3.RetryCallback
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.common.util.concurrent.ListenableFuture
import io.reactivex.disposables.Disposable
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CancellableContinuation
import storage.FileLoader
import storage.LoadError

/**
 * CallbackDispatcher's kinds 1, 3-9 and 11, moved here unchanged: completion/error hooks of
 * library internals (file loader, insert retry, UI event sink, coroutine continuation, future
 * adapters, disposable, Play services cancellation token, Rx emitter). Nothing in the program
 * creates a CallbackDispatcher with these kinds.
 */
class CallbackDispatcherInternals(val target: Any?, val kind: Int) : (Any?) -> Any? {

    /**
     * Every listed kind takes the same path, so a non-null value that is not a Throwable fails the
     * cast before onError runs.
     */
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            1 -> {
                onError(value as Throwable?)
                Unit
            }
            3 -> {
                onError(value as Throwable?)
                Unit
            }
            4 -> {
                onError(value as Throwable?)
                Unit
            }
            5 -> {
                onError(value as Throwable?)
                Unit
            }
            6 -> {
                onError(value as Throwable?)
                Unit
            }
            7 -> {
                onError(value as Throwable?)
                Unit
            }
            8 -> {
                onError(value as Throwable?)
                Unit
            }
            9 -> {
                onError(value as Throwable?)
                Unit
            }
            11 -> {
                onError(value as Throwable?)
                Unit
            }
            else -> throw IllegalStateException("unknown kind $kind")
        }
    }

    fun onError(throwable: Throwable?) {
        when (kind) {
            1 -> {
                // Only a non-null throwable posts a LoadError. The loader's entry in
                // FileLoader.pending, keyed by its file's absolute path, is removed in both cases
                // while FileLoader.lock is held.
                if (throwable != null) {
                    val loader = target as FileLoader
                    loader.result.post(LoadError(throwable))
                }
                val lock = FileLoader.lock
                val loader = target as FileLoader
                synchronized(lock) {
                    FileLoader.pending.remove(loader.file().absolutePath)
                }
            }
            3 -> {
                // Kinds 3 and 4 ignore the throwable and pass null on: kind 3 to retry on the
                // store's insertAdapter, kind 4 to send on the event sink.
                val adapter = (target as MailSessionStore).insertAdapter
                (adapter as RetryCallback).retry(null)
            }
            4 -> {
                val sink = target as UiEvent
                (sink as UiEventSink).send(null)
            }
            5 -> {
                (target as CancellableContinuation<Unit>).resumeWith(Result.success(Unit))
            }
            6 -> {
                val holder = target as FutureHolder
                // A null throwable means normal completion, which requires the future to be done
                // already; otherwise IllegalArgumentException with "Failed requirement." is
                // thrown.
                if (throwable == null) {
                    val check = holder.future.isDone
                    if (!check) throw IllegalArgumentException("Failed requirement.")
                } else if (throwable is CancellationException) {
                    holder.future.cancel(true)
                } else {
                    val future = holder.future
                    // A failure is unwrapped one level: a throwable with a cause sets that cause
                    // on the future, and one without sets itself.
                    val mapped = throwable.cause ?: throwable
                    future.setException(mapped)
                }
            }
            7 -> {
                val future = target as ListenableFuture<*>
                // cancel(false) leaves a running task uninterrupted, unlike kind 6's cancel(true).
                future.cancel(false)
            }
            8 -> {
                (target as Disposable).dispose()
            }
            9 -> {
                val source = target as CancellationTokenSource
                source.cancel()
            }
            11 -> {
                val observer = target as io.reactivex.ObservableEmitter<*>
                // throwable!! makes a null throwable fail with NullPointerException before the
                // emitter is used.
                RxHelper.errorOrLogSubjectIfActive(observer, throwable!!)
            }
            else -> throw IllegalStateException("unknown kind $kind")
        }
    }
}
