/*
 * Runs one startup step chosen by kind, so an instance can be handed on as a no-argument function.
 * Kind 0, and any kind other than 1 or 2, checks notification permission and then navigates
 * through NavigateReference. Kind 1 reads the unused-app-restrictions status asynchronously and
 * passes a restricted flag to a CallbackDispatcher on the main thread. Kind 2 refreshes the app
 * info on the mail pool and hands a kind 1 step to the action that runs after the refresh
 * terminates.
 */
package app.misc

import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.PackageManagerCompat
import androidx.core.content.UnusedAppRestrictionsConstants
import app.callbacks.CallbackDispatcher
import app.callbacks.InvokeAction
import app.folder.RxHelper
import app.startup.AppStartHelper
import app.ui.Logger2
import app.util.Extensions
import kotlin.jvm.internal.Lambda
import net.daum.android.mail.StartActivity
import net.daum.android.mail.command.cinnamon.model.appInfo.AppInfo
import io.reactivex.internal.functions.Functions

/**
 * kind selects the branch in execute, and invoke only forwards to it.
 */
class StartupStep(private val activity: StartActivity, private val kind: Int) : Lambda<Unit>(0), Function0<Unit> {

    fun execute() {
        when (kind) {
            // NavigateReference kinds 0 and 1 make the same call, so kind 0 and the fallback
            // branch behave alike.
            0 -> AppStartHelper.checkNotificationPermission(NavigateReference(activity, 0), activity)
            1 -> {
                val launcher = CallbackDispatcher(activity, 10)
                Logger2.printLog(Log.DEBUG, "AppStartModule", "[starting] disableHibernatingRestriction -> next ")
                // The status arrives as a future. The listener runs on the main executor once the
                // future has completed, so get() inside it returns without waiting.
                val future = PackageManagerCompat.getUnusedAppRestrictionsStatus(activity)
                future.addListener({
                    // Restrictions are on for the API_30_BACKPORT, API_30 and API_31 statuses; the
                    // next step runs in every case.
                    val status = future.get()
                    Logger2.printLog(Log.DEBUG, "AppStartModule", "[starting] unusedAppRestrictionsStatus=$status")
                    launcher.invoke(status == UnusedAppRestrictionsConstants.API_30_BACKPORT ||
                            status == UnusedAppRestrictionsConstants.API_30 || status == UnusedAppRestrictionsConstants.API_31)
                }, ContextCompat.getMainExecutor(activity))
            }
            2 -> {
                // This step is built up front so the after-terminate action can run the
                // restriction check.
                val step = StartupStep(activity, 1)
                val updateAppInfo = AppInfo.updateAppInfo()
                val emptyConsumer = Functions.emptyConsumer<Any?>()
                val emptyAction = Functions.EMPTY_ACTION
                // The fetch runs on the mail pool; the next step follows however it ends.
                val observed = updateAppInfo.compose(RxHelper.fromMailPool<Any>())
                val checkState = InvokeAction(6, step)
                val completable = observed.doAfterTerminate(checkState)
                Extensions.subscribeWithLog(completable, "checkAppInfo")
            }
            else -> AppStartHelper.checkNotificationPermission(NavigateReference(activity, 1), activity)
        }
    }

    override fun invoke() {
        execute()
    }
}
