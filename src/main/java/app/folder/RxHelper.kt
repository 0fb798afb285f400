package app.folder

import android.app.Activity
import android.content.Context
import app.executor.MailThreadPool
import account.DismissRunnable
import kotlin.jvm.internal.Ref
import java.util.ArrayList
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.MaybeTransformer
import io.reactivex.ObservableTransformer
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.observers.CallbackCompletableObserver

/**
 * Factory and guard helpers for the Rx wrappers; each IfActive helper checks isDisposed() first and
 * signals the emitter only when it returns false.
 */
object RxHelper {
    fun <T> fromMailPool(): ObservableSubscription<T> {
        val scheduler = Schedulers.from(MailThreadPool.pool)
        return ObservableSubscription(scheduler, 0)
    }

    fun <T> fromMailPoolWithDefaults(): ObservableSubscription<T> {
        val scheduler = Schedulers.from(MailThreadPool.pool)
        return ObservableSubscription(scheduler, 0)
    }

    fun fromMailPoolCompletable(): ActionCallback = ActionCallback(Schedulers.from(MailThreadPool.pool))

    fun <T> fromScheduler(scheduler: io.reactivex.Scheduler): ObservableSubscription<T> = ObservableSubscription(scheduler, 0)

    fun <T> fromMailPoolScheduler(): ObservableSubscription<T> = fromScheduler(Schedulers.from(MailThreadPool.pool))
    /**
     * Activities get ActivityMessageTransformer with a fresh empty ref; any other Context falls
     * back to fromContext.
     */
    fun <T> showMessage(context: Context, message: String): io.reactivex.SingleTransformer<T, T> {
        return when (context) {
            is Activity -> ActivityMessageTransformer(Ref.ObjectRef<android.app.AlertDialog?>(), context, message)
            else -> fromContext(context)
        }
    }
    /**
     * The activity's loading dialog (no message) while the Single runs.
     */
    fun <T> singleLoadingDialog(activity: Activity): io.reactivex.SingleTransformer<T, T> =
        ActivityMessageTransformer(Ref.ObjectRef<android.app.AlertDialog?>(), activity, "")
    fun <T> fromContext(a: Context): ObservableSubscription<T> = ObservableSubscription(a, 1)
    fun completeSubjectIfActive(emitter: io.reactivex.ObservableEmitter<*>){
        if(!emitter.isDisposed()){
            emitter.onComplete()
        }
    }

    /**
     * Hands the error to RxJavaPlugins.onError only when the emitter is not disposed and
     * tryOnError(e) returns false; when it is disposed the error is dropped silently.
     */
    @JvmStatic
    fun errorOrLogSubjectIfActive(emitter: io.reactivex.ObservableEmitter<*>, e: Throwable){
        if(!emitter.isDisposed() && !emitter.tryOnError(e)){
            io.reactivex.plugins.RxJavaPlugins.onError(e)
        }
    }

    @JvmStatic
    fun completeEmitterIfActive(emitter: io.reactivex.CompletableEmitter){
        if(!emitter.isDisposed()){
            emitter.onComplete()
        }
    }

    @JvmStatic
    fun errorEmitterIfActive(emitter: io.reactivex.CompletableEmitter, e: Throwable){
        if(!emitter.isDisposed()){
            emitter.onError(e)
        }
    }

    fun successSingleIfActive(emitter: io.reactivex.SingleEmitter<Any>, value: Any){
        if(!emitter.isDisposed()){
            emitter.onSuccess(value)
        }
    }

    fun errorSingleIfActive(emitter: io.reactivex.SingleEmitter<*>, e: Throwable){
        if(!emitter.isDisposed()){
            emitter.onError(e)
        }
    }
    fun subscribeCompletable(completable: io.reactivex.Completable, onComplete: io.reactivex.functions.Action, onError: io.reactivex.functions.Consumer<in Throwable>) {
        // the callback reads the subscription through this ref once it is set
        val subscription = Ref.ObjectRef<Any?>()
        val peeked: io.reactivex.Completable = completable.doAfterTerminate(DismissRunnable(2, subscription))
        val observer = CallbackCompletableObserver(onError, onComplete)
        peeked.subscribe(observer)
        // The ref is set only after subscribe(observer) returns, so anything reading it during
        // subscription sees null.
        subscription.element = observer
    }

    fun <T> subscribeSingle(single: io.reactivex.Single<T>, onSuccess: io.reactivex.functions.Consumer<in T>, onError: io.reactivex.functions.Consumer<in Throwable>) {
        val subscription = Ref.ObjectRef<Any?>()
        // The ref gets the result of subscribe(onSuccess, onError), likewise only after subscribing.
        subscription.element = single.doFinally(DismissRunnable(3, subscription)).subscribe(onSuccess, onError)
    }

    fun <T> subscribeMaybe(may: io.reactivex.Maybe<T>, onSuccess: io.reactivex.functions.Consumer<in T>, onError: io.reactivex.functions.Consumer<in Throwable>, onComplete: io.reactivex.functions.Action) {
        val subscription = Ref.ObjectRef<Any?>()
        val peeked: io.reactivex.Maybe<T> = may.doAfterTerminate(DismissRunnable(4, subscription))
        val observer = io.reactivex.internal.operators.maybe.MaybeCallbackObserver(onSuccess, onError, onComplete)
        peeked.subscribe(observer)
        subscription.element = observer
    }
    /** Completes when every task has completed; an empty list completes at once. */
    fun zipAll(args: List<CompletableSource>): Completable = zipTypedArray(*args.toTypedArray())

    private fun zipTypedArray(vararg args: CompletableSource): Completable = if (args.isNotEmpty()) {
        Completable.mergeArray(*args)
    } else {
        Completable.complete()
    }

    /** Runs the work on the mail pool and delivers the result on the main thread. */
    fun <T> applyScheudlerSingle(): SingleTransformer<T, T> = SingleTransformer { upstream ->
        upstream.subscribeOn(Schedulers.from(MailThreadPool.pool)).observeOn(AndroidSchedulers.mainThread())
    }

    fun <T> applyScheudlerMaybe(): MaybeTransformer<T, T> = MaybeTransformer { upstream ->
        upstream.subscribeOn(Schedulers.from(MailThreadPool.pool)).observeOn(AndroidSchedulers.mainThread())
    }

    fun applyScheudlerCompletable(): CompletableTransformer = CompletableTransformer { upstream ->
        upstream.subscribeOn(Schedulers.from(MailThreadPool.pool)).observeOn(AndroidSchedulers.mainThread())
    }

    fun <T> applyScheudlerObservable(): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.subscribeOn(Schedulers.from(MailThreadPool.pool)).observeOn(AndroidSchedulers.mainThread())
    }

    fun <T> applyScheduler(): ObservableTransformer<T, T> = applyScheudlerObservable()

    /**
     * Ends the Single (with a CancellationException to the subscriber) when the activity is destroyed,
     * so no result reaches a destroyed screen.
     */
    fun <T> bindLifecycle(activity: Activity): SingleTransformer<T, T> = SingleTransformer { upstream ->
        val owner = activity as LifecycleOwner
        upstream.takeUntil(Completable.create { emitter ->
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) emitter.onComplete()
            }
            AppExecutor.runOnMain { owner.lifecycle.addObserver(observer) }
            emitter.setCancellable { AppExecutor.runOnMain { owner.lifecycle.removeObserver(observer) } }
        })
    }
}
