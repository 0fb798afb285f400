/*
 * Coordinates in-app updates through one shared AppUpdateManager and shows download progress as
 * toasts. The manager is built once, on first use, by LazyFactory.APP_UPDATE_MANAGER_FACTORY under
 * a synchronized lazy. requestUpdateInfo2 hands the update-info task to a TaskCompleteListener,
 * and openMarketPage opens the store page instead. onStateUpdate turns install states into
 * progress toasts. Once the download is done, it calls completeUpdate while installRequests is
 * zero.
 */
package app.update

import android.content.Intent
import android.net.Uri
import android.util.Log
import app.base.BaseActivity
import app.folder.ToastNotifier
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import app.mail.util.MailUtils
import app.ui.Logger2
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateManager
import mail.sync4.MailHelper

object UpdateManager : InstallStateUpdatedListener {
    var progressDialog: ToastNotifier? = null
    /**
     * Any nonzero value stops onStateUpdate from calling completeUpdate after a download; this
     * object never changes it.
     */
    var installRequests = 0

    private val sharedAppUpdateManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LazyFactory.APP_UPDATE_MANAGER_FACTORY.invoke() as AppUpdateManager }

    fun getAppUpdateManager(): AppUpdateManager {
        return sharedAppUpdateManager
    }

    fun openMarketPage(callerActivity: BaseActivity, appUpdateOnly: Boolean) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("market://details?id=" + MailUtils.getPackageNameSafe())
        // The activity result is handled by ActivityResultListener, which receives the same
        // appUpdateOnly flag.
        callerActivity.launchForResult(intent, ActivityResultListener(callerActivity, appUpdateOnly))
    }

    /**
     * The previous toast is cancelled before a new one is shown, so each new toast replaces the
     * last; 100 shows the completion message instead of a percentage.
     */
    fun showDownloadProgress(progress: Int) {
        if (progress == 100) {
            val toast = progressDialog
            toast?.toast?.cancel()
            progressDialog = MailHelper.makeToast("다운로드 완료 되었습니다.")
            progressDialog?.showToast()
        } else {
            val toast = progressDialog
            toast?.toast?.cancel()
            progressDialog = MailHelper.makeToast("다운로드중 입니다. ($progress%)")
            progressDialog?.showToast()
        }
    }

    /**
     * onComplete always runs, so callers hear back even when there is no connection (the task then
     * fails).
     */
    fun requestUpdateInfo2(activity: BaseActivity, appUpdateOnly: Boolean, onComplete: (BaseActivity, Boolean) -> Unit) {
        val manager = getAppUpdateManager()
        // Without a connection to the store service the task fails with InstallException(-9).
        val task = manager.appUpdateInfo as Task<Any>
        task.addOnCompleteListener(TaskCompleteListener(activity, appUpdateOnly, onComplete))
    }

    override fun onStateUpdate(state: InstallState) {
        when (state.installStatus()) {
            5 -> {
                Logger2.printLog(Log.VERBOSE, "UpdateManager", "[update] FAILED ${state.installStatus()} ${state.installErrorCode()}")
            }
            2 -> {
                // A zero or negative total skips the toast, which also avoids dividing by zero.
                Logger2.printLog(Log.VERBOSE, "UpdateManager", "[update] DOWNLOADING ${state.bytesDownloaded()} / ${state.totalBytesToDownload()}")
                // Integer percentage, e.g. 30 of 120 bytes give 3000 / 120 = 25.
                if (state.totalBytesToDownload() > 0) showDownloadProgress((state.bytesDownloaded() * 100 / state.totalBytesToDownload()).toInt())
            }
            11 -> {
                Logger2.printLog(Log.INFO, "UpdateManager", "[update] DOWNLOADED ${state.installStatus()}")

                // installRequests is checked only here; the completion toast below is shown either
                // way.
                if (installRequests == 0) {
                    Logger2.printLog(Log.INFO, "UpdateManager", "[update] request install")
                    getAppUpdateManager().completeUpdate()
                }
                showDownloadProgress(100)
            }
            else -> {
                Logger2.printLog(Log.VERBOSE, "UpdateManager", "[update] STATUS ${state.installStatus()} ")
            }
        }
    }
}
