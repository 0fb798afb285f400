package reactive.sink

import android.util.Log
import android.os.Message
import app.cinnamon.inline.SyncHandlerParam
import app.folder.AppUtils
import app.ui.Logger2
import java.util.concurrent.ConcurrentHashMap
import mail.sync.SyncError
import mail.sync.SyncRequest
import mail.sync.SyncResultCode

/**
 * End of one sync job started by SyncHandler (the older RxCallbackToUIEvent): each message of the
 * job goes to the request's listener; completion or failure takes the job out of [runningJobs]
 * (disposing it if still live), and a failure is reported as a 515 SYNC_UNKNOWN_ERROR message
 * carrying the request bundle, sent globally and locally.
 */
class ResultSink(
    @JvmField val handlerParam: SyncHandlerParam,
    @JvmField val runningJobs: ConcurrentHashMap<String, SyncRequest>,
    @JvmField val kind: Int
) {

    fun onMessage(msg: Message) {
        // app.sync.DispatchRunnable's sink kind hands the message to handlerParam.listener.
        AppUtils.runIgnoringException(app.sync.DispatchRunnable(this, msg, 1))
    }

    fun onError(e: Throwable) {
        val removed = removeJob()
        if (removed != null) {
            Logger2.error(TAG, " class name:" + removed.javaClass + " message:" + e.message, e)
        }
        if (handlerParam.listener != null) {
            val msg = Message.obtain()
            msg.what = 515
            msg.obj = SyncError(SyncResultCode.SYNC_UNKNOWN_ERROR, e)
            msg.data = handlerParam.param
            app.sync.SyncObservable.sendLocalEvent(null, handlerParam, msg)
        } else {
            Logger2.printLog(Log.ERROR, TAG, "[event] no listener, error not sent " + e.message)
        }
    }

    fun onComplete() {
        removeJob()
    }

    /** Takes this job out of the running map by its key and disposes it if still live. */
    private fun removeJob(): SyncRequest? {
        val key = handlerParam.buildKey()
        val request = runningJobs.remove(key) ?: return null
        Logger2.printLog(Log.INFO, TAG, "[observable map] $key remove size:" + runningJobs.size)
        val subscription = request.subscription
        if (subscription != null && !subscription.isDisposed) {
            subscription.dispose()
        }
        return request
    }

    companion object {
        private const val TAG = "ResultSink"
    }
}
