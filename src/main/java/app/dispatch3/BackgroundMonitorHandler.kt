package app.dispatch3

import android.util.Log
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.base.BaseActivity
import app.filter2.BodyCache
import app.folder.AppExecutor
import app.image.CacheClearer
import app.image.ImageLoader
import app.mail.util.MailUtils
import app.result.AdIdFetcher
import app.ui.Logger2
import app.update.updateDynamicShortcuts
import com.bumptech.glide.Glide
import kotlin.concurrent.thread
import mail.sync4.MailHelper
import mail.widget.ActionDispatchHolder

/**
 * Both events are acted on only while no activity is in front. Otherwise the message is logged and
 * dropped, not re-queued.
 */
class BackgroundMonitorHandler(looper: Looper) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        if (!BaseActivity.hasForegroundActivity()) {
            when (msg.what) {
                BG_ENTER -> {
                    Logger2.printLog(Log.INFO, TAG, "[base activity] background")
                    BaseActivity.wentToBackground = true
                    for (listener in ListenerRegistry.listeners) {
                        // Each listener gets its own posted callback and try block, so a listener
                        // that throws is logged and the rest still run.
                        AppExecutor.runMainPosted {
                            try {
                                listener.onDismiss()
                            } catch (e: Throwable) {
                                Logger2.error("extension", "tryIgnore", e)
                            }
                        }
                    }
                    // The current dispatcher is cleared before the flush, so nothing flushed can
                    // be routed to a stale target.
                    ActionDispatchHolder.dispatcher.current = null
                    MailHelper.getTaskManager().flush()
                    ActionDispatchHolder.dispatcher.clearPendingSnackbar()
                }
                BG_HARD_EXIT -> {
                    Logger2.printLog(Log.INFO, TAG, "[base activity] deep background clear-all")
                    updateDynamicShortcuts(MailUtils.getApplicationInstance().applicationContext)
                    val taskManager = MailHelper.getTaskManager()
                    // The advertising id is read again on a new thread (the lookup blocks), as at
                    // start, so this handler's looper keeps processing messages meanwhile.
                    thread(block = AdIdFetcher(taskManager))
                    val imageLoader = MailHelper.mailboxManager
                    // Memory caches are dropped before the disk side (the image loader's cache files
                    // and the accounts' profile file caches), which is cleared off the main thread.
                    ImageLoader.memoryCache.evictAll()
                    imageLoader.requestCache.clear()
                    Glide.get(MailUtils.getApplicationInstance().applicationContext).clearMemory()
                    BodyCache.instance.value.evictAll()
                    ActionDispatchHolder.dispatcher.clearPendingSnackbar()
                    AppExecutor.runOffMainThread({ CacheClearer.CLEAR_CACHE.invoke() })
                    // Listeners are notified after the clearing steps above have been issued. The
                    // callbacks themselves run later on the main thread.
                    for (listener in ListenerRegistry.listeners) {
                        AppExecutor.runMainPosted {
                            try {
                                listener.onAction()
                            } catch (e: Throwable) {
                                Logger2.error("extension", "tryIgnore", e)
                            }
                        }
                    }
                }
            }
        } else {
            Logger2.printLog(Log.INFO, TAG, "background event:${msg.what} skip !!! forgoundCount: ${BaseActivity.getActivityStack().size}")
        }
    }

    companion object {
        private const val TAG = "BackgroundMonitorHandler"

        /**
         * The app went to the background.
         */
        const val BG_ENTER = 1
        /**
         * Deep background: caches and listeners are cleared.
         */
        const val BG_HARD_EXIT = 2
    }
}
