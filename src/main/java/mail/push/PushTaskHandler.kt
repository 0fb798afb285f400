/*
 * Four unrelated callbacks share one set of fields (kind, owner, arg, enabled), and each entry
 * point casts owner and arg to the types it expects, so an instance only works through the entry
 * point its constructor prepared it for. The first then completes a config task and may cache it,
 * and the second re-routes a push task through ServiceBinder. subscribe either updates an
 * account's push options or hands a log write to the log writer's handler. renderHtml loads HTML
 * into the bridge web view and listens for its events.
 */
package mail.push

import android.content.Context
import android.content.Intent
import androidx.fragment.app.c_2
import app.actions.Action
import app.callbacks.EventCallback
import app.command.ErrorForwarder
import app.config.ConfigCache
import app.config.ConfigContainer
import app.consumers.CallbackConsumer
import app.executors.TaskExecutor
import app.functions.FunctionAdapter
import app.handlers.EmitterHandler
import app.log.LogFileWriter
import app.mail.sync5.MailSyncHelper
import app.operators.MappedSource
import app.reactive.ActionSource
import app.reactive.EmitterSource
import app.reactive.Source
import app.state.MailContentWebViewManager
import app.state.WebViewEventLambda
import app.tasks.ResultContinuation
import app.util.LogUtil
import com.google.android.gms.common.util.PlatformVersion
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import timeout.Emitter
import net.daum.android.mail.command.cinnamon.model.settings.PushOptions
import net.daum.android.mail.legacy.model.Account

class PushTaskHandler : Continuation<Any?, Any?>, SuccessContinuation<Any?, Any?>, EmitterSource, ActionSource {

    @JvmField
    val kind: Int

    @JvmField
    val owner: Any

    @JvmField
    val enabled: Boolean

    @JvmField
    val arg: Any

    /**
     * tag becomes kind, which picks the subscribe branch; what object and arg must be depends on
     * which entry point the instance is later used through.
     */
    constructor(tag: Int, `object`: Any, arg: Any, enabled: Boolean) {
        kind = tag
        owner = `object`
        this.enabled = enabled
        this.arg = arg
    }

    /**
     * The incoming result is ignored; the returned task is already complete with the container,
     * and only when enabled does it also replace cachedTask, under the cache's monitor.
     */
    override fun then(result: Any?): Task<Any?> {
        val configCache = owner as ConfigCache
        val container = arg as ConfigContainer
        // Reading the static field initializes ConfigCache
        ConfigCache.instances
        if (enabled) {
            synchronized(configCache) {
                configCache.cachedTask = Tasks.forResult(container)
            }
        }
        return Tasks.forResult<Any?>(container)
    }

    /**
     * kind is fixed at 0; enabled is passed on to ServiceBinder.bind.
     */
    constructor(context: Context, intent: Intent, eventHandled: Boolean) {
        kind = 0
        owner = context
        arg = intent
        enabled = eventHandled
    }

    /**
     * task.result must be an Int. For example, a result of 402 on Android O or later binds to the
     * service and continues from there, while 402 on an older release, or any other code, returns
     * the original task unchanged.
     */
    override fun then(task: Task<Any?>): Any? {
        val context = owner as Context
        val intent = arg as Intent
        // On Android O and later a result of 402 is retried through the service binder
        return if (PlatformVersion.isAtLeastO() && (task.result as Int) == 402)
            ServiceBinder.bind(context, intent, enabled).continueWith(TaskExecutor(9), ResultContinuation(8))
        else task
    }

    override fun subscribe(emitter: Emitter) {
        // Kind 2 emits true right after updating the push options; any other kind passes the
        // emitter to the posted work, so the emission happens on the writer's handler thread.
        when (kind) {
            2 -> {
                MailSyncHelper.updatePushOptions(
                    owner as Account,
                    PushOptions(enabled, arg as String)
                )
                emitter.onNext(true)
            }
            else -> {
                val logFileWriter = owner as LogFileWriter
                val prefixBuffer = arg as String
                // Reading the static field initializes LogFileWriter
                LogFileWriter.shared
                logFileWriter.handler.post(
                    c_2(
                        emitter,
                        prefixBuffer,
                        logFileWriter,
                        enabled
                    )
                )
            }
        }
    }

    override fun renderHtml(action: Action) {
        val mailContentWebViewManager = owner as MailContentWebViewManager
        val html = arg as String
        try {
            // 0 is View.VISIBLE.
            mailContentWebViewManager.bridgeWebView.setVisibility(0)
            mailContentWebViewManager.bridgeWebView.getLoadParam().enabled = enabled
            // The action is checked again before subscribing, so a disposal that happens after the
            // load still skips the subscription.
            if (!action.isDisposed()
            ) {
                mailContentWebViewManager.bridgeWebView.loadDataWithBaseURL(
                    "",
                    html,
                    "text/html",
                    "UTF-8",
                    null
                )
            }
            if (!action.isDisposed()
            ) {
                val subscriptions = mailContentWebViewManager.subscriptions
                // Old subscriptions are cleared first, so earlier event streams no longer reach
                // the new action; a failure while clearing is only logged.
                if (!subscriptions.disposed) {
                    try {
                        subscriptions.clear()
                    } catch (e: Throwable) {
                        LogUtil.error("extension", "tryIgnore", e)
                    }
                }
                val events: Source = MappedSource(
                    mailContentWebViewManager.webViewEvents,
                    FunctionAdapter(21, WebViewEventLambda.IS_TERMINAL_EVENT),
                    0
                )
                val onEvent = CallbackConsumer(26, EventCallback(29, mailContentWebViewManager, action))
                val onError = CallbackConsumer(27, EmitterHandler(action, 2))
                mailContentWebViewManager.subscriptions.add(
                    events.subscribe(onEvent, onError)
                )
            }
        } catch (e: Exception) {
            // Any exception goes to the action's error path instead of propagating to the caller.
            ErrorForwarder.onError(action, e)
        }
    }
}
