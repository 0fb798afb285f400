/*
 * Runs mail sync jobs on a Looper thread. handleMessage turns a message whose obj is a
 * SyncHandlerParam into a folder-list, folder or history sync source and hands it to subscribeJob.
 * subscribeJob keys each job by the request's buildKey(), settles a clash with a running job of
 * the same key according to the new source's type, subscribes the new observable on the account's
 * thread pool and records it in runningJobs. cancelJobs drops matching entries from that shared
 * map and returns their disposal as a deferred Completable. postMessage reports outcomes to a
 * request's listener by posting to the application's main handler.
 */
package mail.sync

import android.util.Log
import app.ui.LogHelper
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.cinnamon.inline.SyncHandlerParam
import app.mail.util.MailUtils
import app.executor.ThreadPools
import app.folder.RxHelper
import app.folder.ValueHolder
import app.mail.task.TaskRunnable
import app.sync.FolderListSync
import app.sync.FolderSync
import app.sync.HistorySync
import app.sync.SyncObservable
import app.ui.Logger2
import app.ui.model.NotModifiedException
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import net.daum.android.mail.legacy.model.Account
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.observers.LambdaObserver
import io.reactivex.schedulers.Schedulers
import reactive.sink.ResultSink
import task.dispatch.DispatchRunnable

class SyncHandler(context: Context, looper: Looper) : Handler(looper) {
    val context: Context
    /**
     * Holds at most one entry per buildKey(). subscribeJob writes to it, and cancelJobs or a newer
     * job with the same key removes from it. The map is also passed to each ResultSink.
     */
    val runningJobs: ConcurrentHashMap<String, SyncRequest> = ConcurrentHashMap()
    /**
     * Walks every running job and tests it with condition. For each match that is still live, it
     * notifies the listener now and queues a disposal. Returns the queued disposals combined by
     * RxHelper.zipAll.
     */
    fun cancelJobs(condition: SyncFilter): Completable? {
        val runningJob = runningJobs
        Logger2.printLog(
            Log.DEBUG,
            TAG,
            "cancelRunningSyncSubscribeByCondition running job=" + runningJob.size
        )
        // Keys are collected here and removed after the loop. Every matching entry leaves the map,
        // including entries whose subscription was already disposed.
        val removeKeys: MutableList<String> = ArrayList()
        val cancelMessageList: MutableList<Completable> = ArrayList()
        for (request in runningJob.values) {
            if (condition.matches(request)) {
                removeKeys.add(request.settings.buildKey())
                val subscription = request.subscription
                val liteInfo = request.settings
                if (!subscription.isDisposed()) {
                    // removeListener is true, so request.listener is nulled here and this is the
                    // last dispatch that request sends to it.
                    postMessage(
                        520,
                        liteInfo,
                        null,
                        true
                    )
                    val info = liteInfo.info
                    Logger2.printLog(
                        Log.INFO, TAG,
                        "cancelRunningSyncSubscribeByCondition forceCancel account:" + info.accountId + " syncModel:" + info
                    )
                    // Disposal is deferred: it only happens when the caller subscribes to the
                    // returned Completable.
                    cancelMessageList.add(Completable.fromAction { request.subscription.dispose() })
                } else {
                    val info = liteInfo.info
                    Logger2.printLog(
                        Log.INFO, TAG,
                        "cancelRunningSyncSubscribeByCondition already canceled account:" + info.accountId + " syncModel:" + info
                    )
                }
            } else {
                val info = request.settings.info
                Logger2.printLog(
                    Log.VERBOSE,
                    TAG,
                    "cancelRunningSyncSubscribeByCondition running job account:" + info.accountId + " syncModel:" + info
                )
            }
        }
        for (key in removeKeys) {
            runningJob.remove(key)
            Logger2.printLog(
                Log.INFO,
                TAG,
                "[observable map] $key remove size:" + runningJob.size
            )
        }
        // Returns null, not an empty Completable, when no matching job was still live, so callers
        // must check for null.
        return if (cancelMessageList.size > 0) {
            RxHelper.zipAll(cancelMessageList)
        } else {
            null
        }
    }

    /**
     * Starts one sync job for request and replaces any tracked job with the same key. How the old
     * job is handled depends on the new source's type: history waits for the old job, folder
     * disposes it and merges ranges, and any other type disposes it.
     */
    fun subscribeJob(
        account: Account,
        request: SyncHandlerParam,
        source: SyncObservable
    ) {
        Logger2.printLog(
            Log.INFO, TAG,
            "[observable map] create: " + source.javaClass.getSimpleName() + " key:" + request.buildKey()
        )
        val runningJob = runningJobs
        // On a key clash the old entry is removed before it is handled. The new job's put at the
        // end therefore never collides with it.
        if (runningJob.containsKey(request.buildKey())) {
            val prevSubscription = runningJob.remove(request.buildKey())
            if (prevSubscription != null) {
                Logger2.printLog(
                    Log.WARN,
                    TAG,
                    "[observable map] " + request.buildKey() + " remove " + prevSubscription.subscription.javaClass.simpleName + " disposed:" + prevSubscription.subscription.isDisposed() + " size:" + runningJob.size
                )
                // This branch does not dispose the previous history job; it waits for the job to
                // end by itself. Each 100 ms round runs a TaskRunnable(2) and swallows its errors.
                // timeSum adds the measured time of each round, so the wait stops after about 15 s
                // even if the job is still live. The handler thread is held for that whole time.
                if (source is HistorySync) {
                    val syncTask = TaskRunnable(2)
                    val until = { prevSubscription.subscription.isDisposed() }
                    var timeSum = 0L
                    val limit = 15000L
                    val loopDelay = 100L
                    // Poll until the previous job reports completion, for at most 15 seconds.
                    while (timeSum < limit && !until.invoke()) {
                        val start = System.currentTimeMillis()
                        try {
                            syncTask.run()
                        } catch (error: Throwable) {
                            if (error is NotModifiedException) {
                                LogHelper.logWithPrefix("tryOrNull ", error.localizedMessage, "extension")
                            } else {
                                Logger2.error("extension", "tryOrNull", error)
                            }
                        }
                        Thread.sleep(loopDelay)
                        timeSum += System.currentTimeMillis() - start
                    }
                } else if (source is FolderSync) {
                    val prevInfo = prevSubscription.settings.info
                    var prevStart = prevInfo.startIndex
                    var prevEnd = prevStart + prevInfo.requestMessageCount
                    val nextInfo = request.info
                    val nextStart = nextInfo.startIndex
                    val nextEnd = nextStart + nextInfo.requestMessageCount
                    val maxEnd = Math.max(prevEnd, nextEnd)
                    if (!prevSubscription.subscription.isDisposed()) {
                        prevSubscription.subscription.dispose()
                        postMessage(
                            515,
                            prevSubscription.settings,
                            SyncError(SyncResultCode.SYNC_DUPLICATION, null),
                            true
                        )
                        Logger2.printLog(
                            Log.INFO, TAG,
                            "[event] say cancel account:" + Logger2.maskEmail(
                                MailUtils.getAccountManager().getAccountById(
                                    prevInfo.accountId
                                )!!.email
                            ) + " folder:" + prevInfo.folderId
                        )
                    }
                    // Example: the previous range is start 0 count 50 (end 50) and the next is
                    // start 30 count 100 (end 130). recomputeCount is 130, which exceeds 120, so
                    // prevStart becomes 10 and the next request becomes start 10 count 120. With
                    // previous 20..50 and next 40..60, the result is start 20 count 40.
                    if (prevStart < nextStart) {
                        var recomputeCount = maxEnd - prevStart
                        // Keep at most the last 120 messages of the merged range.
                        if (recomputeCount > 120) {
                            recomputeCount -= 120
                            prevStart += recomputeCount
                            recomputeCount = 120
                        }
                        nextInfo.startIndex = prevStart
                        nextInfo.requestMessageCount = recomputeCount
                        Logger2.printLog(
                            Log.WARN, TAG,
                            "duplication merge [" + prevStart + "~" + prevEnd + "]+[" + nextStart + "," + nextEnd + "] => [" + nextInfo.startIndex + "~" + (nextInfo.startIndex + nextInfo.requestMessageCount) + "]"
                        )
                    } else {
                        Logger2.printLog(
                            Log.WARN,
                            TAG,
                            "duplication ignore previous [" + nextInfo.startIndex + "~" + (nextInfo.startIndex + nextInfo.requestMessageCount) + "]"
                        )
                    }
                } else if (!prevSubscription.subscription.isDisposed()) {
                    prevSubscription.subscription.dispose()
                    postMessage(
                        520,
                        prevSubscription.settings,
                        null,
                        false
                    )
                    Logger2.printLog(
                        Log.INFO, TAG,
                        "say cancel " + source.javaClass.getSimpleName() + " accountID:" + prevSubscription.settings.info.accountId + " folder:" + prevSubscription.settings.info.folderId
                    )
                }
            } else {
                Logger2.printLog(Log.INFO, TAG, "oldSubscriptionType is null")
            }
        }
        // All jobs for one account run on that account's pool.
        val emitter = Schedulers.from(
            ThreadPools.getAccountPool(
                account
            )
        )
        val sink = ResultSink(request, runningJob, 1)
        // retry(3) resubscribes the source up to three times after an error before the error
        // reaches the sink.
        val observable = Observable.create(source).retry(3)
        // The decompiled chain had one more step here over the request (an end action by its
        // shape); no file holds that step, so it is left out: the job's end work is ResultSink's.
        val intervalObervable = observable
        val subscriber = intervalObervable.subscribeOn(
            emitter
        )
        // The LambdaObserver is both the subscriber and the Disposable stored in SyncRequest.
        // Disposing a map entry therefore cancels this chain.
        val callback =
            LambdaObserver(ResultConsumerAdapter(sink, 0), ResultConsumerAdapter(sink, 1), Action { sink.onComplete() }, Functions.emptyConsumer())
        subscriber.subscribe(callback)
        val syncRequest = SyncRequest()
        syncRequest.subscription = callback
        syncRequest.settings = request
        // The entry is stored only after subscribe, so the job is already running when cancelJobs
        // can first see it.
        runningJob[request.buildKey()] = syncRequest
        Logger2.printLog(
            Log.INFO, TAG,
            "[observable map] " + request.buildKey() + " add " + source.javaClass.getSimpleName() + " size:" + runningJob.size
        )
    }

    /**
     * Ignores messages whose obj is not a SyncHandlerParam. It also ignores messages whose bundle
     * accountId (default -1) matches no account.
     */
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        val request = msg.obj as? SyncHandlerParam ?: return
        val settings = request.param
        val accountId = settings.getLong("accountId", -1)
        val accountManager = MailUtils.getAccountManager()
        val account = accountManager.getAccountById(accountId) ?: return

        Logger2.printLog(
            Log.DEBUG,
            TAG,
            "SyncHandler msg:" + msg.what + " account:" + account.name + " data:" + settings
        )

        // what values other than 1, 2 and 3 fall through and start nothing.
        when (msg.what) {
            1 -> {
                val source: SyncObservable = FolderListSync(context, account, request)
                subscribeJob(account, request, source)
            }

            2 -> {
                val source: SyncObservable = FolderSync(context, account, request)
                subscribeJob(account, request, source)
            }

            3 -> {
                val source: SyncObservable = HistorySync(context, account, request)
                subscribeJob(account, request, source)
            }
        }
    }

    companion object {
        internal const val TAG: String = "MailSyncHandler"
        const val SYNC_TYPE_NONE: Int = 0
        /**
         * Builds a Message carrying the error as obj and the request bundle as data. A
         * DispatchRunnable then delivers it to the request's listener on the main handler.
         */
        fun postMessage(
            what: Int,
            request: SyncHandlerParam,
            error: SyncError?,
            removeListener: Boolean
        ) {
            val m = Message.obtain()
            m.what = what
            m.obj = error
            m.data = request.param
            // The listener is read before it may be cleared, so this one dispatch still reaches it
            // even when removeListener is true.
            val listener = request.listener
            if (removeListener) {
                request.listener = null
            }
            MailUtils.getApplicationInstance().mainHandler.post(DispatchRunnable(10, listener, m))
        }
    }

    init {
        this.context = context
    }
}
