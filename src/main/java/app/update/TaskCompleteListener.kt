/*
 * Completes Play tasks in one of two modes, chosen by the constructor. Mode 0 handles an in-app
 * update check: it starts or completes the update, or hands the activity to the callback. Mode 1
 * takes an FCM token and passes it to a SingleEmitter. target and callback are stored as Any and
 * cast back in onComplete according to mode.
 */
package app.update

import android.util.Log
import app.ui.LogHelper
import app.base.BaseActivity
import app.error.MessageException
import app.folder.RxHelper
import app.listener.EmptyCompleteListener
import app.mail.util.MailUtils
import push.PushRegistrar
import io.reactivex.SingleEmitter
import app.ui.Logger2
import app.ui.model.NotModifiedException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType

class TaskCompleteListener<T : Any> : OnCompleteListener<T> {
    /**
     * 0 for the update check, 1 for the token. onComplete casts target and callback to the types
     * that constructor stored.
     */
    private val mode: Int
    private val target: Any
    private val callback: Any
    private val forced: Boolean

    constructor(
        activity: BaseActivity,
        forced: Boolean,
        callback: (BaseActivity, Boolean) -> Unit
    ) {
        mode = 0
        target = activity
        this.callback = callback
        this.forced = forced
    }

    /**
     * forced decides whether a token failure errors the Single or succeeds it with "".
     */
    constructor(emitter: SingleEmitter<String>, listener: PushRegistrar, forced: Boolean) {
        mode = 1
        target = emitter
        callback = listener
        this.forced = forced
    }

    override fun onComplete(task: Task<T>) {
        when (mode) {
            0 -> {
                val activity = target as BaseActivity
                // This 0/1 value is saved in UpdateManager.installRequests and later passed as the
                // update type when the flow starts.
                val forcedFlag = if (forced) 1 else 0
                val callback = callback as Function2<BaseActivity, Boolean, Unit>

                if (task.isSuccessful) {
                    val info = task.result as AppUpdateInfo
                    val availability = info.updateAvailability()
                    Logger2.printLog(Log.VERBOSE, "UpdateManager", "[update] available $info")

                    // These IMMEDIATE options serve only the allowance check. The flow itself is
                    // started with the forcedFlag type.
                    val options = AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).setAllowAssetPackDeletion(false).build()

                    // Only availability 2 or 3 goes on, and only if IMMEDIATE is allowed. Anything
                    // else goes straight to the callback.
                    if (info.isUpdateTypeAllowed(options) && (availability == 2 || availability == 3)) {
                        val updateManager = UpdateManager
                        val updateInfo = task.result as AppUpdateInfo
                        UpdateManager.installRequests = forcedFlag
                        val installStatus = updateInfo.installStatus()

                        // A non-forced check with status 2 does nothing at all, and the callback
                        // is not called. A non-forced check with status 11 completes the update.
                        // Every other case starts the flow; for example, forced with status 11
                        // starts the flow instead of completing.
                        if (installStatus != 2 || forcedFlag != 0) {
                            if (installStatus == 11 && forcedFlag == 0) {
                                // 다운로드가 끝난 업데이트를 설치한다
                                UpdateManager.getAppUpdateManager().completeUpdate()
                            } else {
                                // 설치 상태 리스너를 다시 등록한다
                                val unregisterTarget = UpdateManager.getAppUpdateManager()
                                // Unregistering before registering leaves UpdateManager registered
                                // once across repeated checks.
                                unregisterTarget.unregisterListener(updateManager)
                                // Unregistering first leaves UpdateManager registered at most
                                // once.
                                val registerTarget = UpdateManager.getAppUpdateManager()
                                registerTarget.registerListener(updateManager)

                                // start update flow
                                val appUpdateManager = UpdateManager.getAppUpdateManager()
                                val installType = UpdateManager.installRequests
                                val flowOptions = AppUpdateOptions.newBuilder(installType).setAllowAssetPackDeletion(false).build()
                                // The result of the flow task is not used here.
                                appUpdateManager
                                    .startUpdateFlow(updateInfo, activity, flowOptions)
                                    .addOnCompleteListener(EmptyCompleteListener())

                                // lifecycle handler
                                UpdateLifecycleCallback(activity, forcedFlag != 0).also {
                                    // The lifecycle callback is added only when the list does not
                                    // already contain it.
                                    activity.lifecycleListeners.also { handler ->
                                        if (handler.contains(it).not()) {
                                            handler += it
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        callback(activity, forcedFlag != 0)
                    }
                } else {
                    // Reading result from a failed task can throw, so it is read inside try and
                    // logs as null.
                    val info = try {
                        task.result as AppUpdateInfo?
                    } catch (e: Throwable) {
                        if (e is NotModifiedException) {
                            LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                        } else {
                            Logger2.error("extension", "tryOrNull", e)
                        }
                        null
                    }
                    Logger2.printLog(Log.VERBOSE, "UpdateManager", "[update] not available $info")
                    // A failed check still reaches the callback with the forced flag.
                    callback(activity, forcedFlag != 0)
                }
            }

            else -> {
                // Any mode other than 0 is treated as the token mode.
                @Suppress("UNCHECKED_CAST")
                val emitter = target as SingleEmitter<Any>
                // Only a successful task with a non-null token is emitted, and only while the
                // emitter is active.
                if (task.isSuccessful && task.result != null) {
                    val token = task.result!!
                    Logger2.printLog(
                        Log.DEBUG,
                        "TokenManager",
                        "[PushRegi] fcm token=" + token + " pkgName:" + MailUtils.getPackageNameSafe()
                    )
                    RxHelper.successSingleIfActive(emitter, task.result!!)
                } else {
                    // The task's exception is kept as the cause.
                    val error = MessageException("fail to get token", task.exception)
                    if (forced) {
                        RxHelper.errorSingleIfActive(emitter, error)
                    } else {
                        Logger2.error("TokenManager", "fail to get fcm-token", error)
                        // When not forced, a failure still succeeds, so subscribers receive "" in
                        // place of a token.
                        emitter.onSuccess("")
                    }
                }
            }
        }
    }
}
