package app.update

import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.emoji2.text.s_2
import app.base.BaseActivity
import app.folder.ToastNotifier
import app.install.InstallException
import app.install.InstallStateListener
import app.mail.util.MailUtils
import app.ui.Logger2
import app.util.UpdateServiceImpl
import app.util.UpdateTask
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.zza
import mail.sync4.MailHelper

/**
 * Singleton listener, so the progress toast and installRequests are shared by every caller in the
 * process.
 */
object UpdateManager : InstallStateListener {
    var progressDialog: ToastNotifier? = null
    var installRequests = 0

    private val appUpdateManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED, LazyFactory.APP_UPDATE_FACTORY)

    fun getAppUpdateManager(): AppUpdateManager {
        return appUpdateManager
    }

    /**
     * Opens the store details page for this package; the result goes to ActivityResultListener
     * along with appUpdateOnly.
     */
    fun openMarketPage(callerActivity: BaseActivity, appUpdateOnly: Boolean) {
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse("market://details?id=" + MailUtils.getPackageNameSafe())
        callerActivity.launchForResult(i, ActivityResultListener(callerActivity, appUpdateOnly))
    }

    /**
     * Cancels the previous toast first so messages replace rather than stack; 100 shows the
     * completion text, any other value the percentage.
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
     * onComplete is attached on both paths, so callers hear back even when there is no connection.
     */
    fun requestUpdateInfo2(activity: BaseActivity, appUpdateOnly: Boolean, onComplete: (AppUpdateResult, Any?) -> Unit) {
        val manager = getAppUpdateManager()
        val packageName = manager.c.packageName
        val service = manager.a
        val connector = service.connector
        val task: Task<Any>
        if (connector == null) {
            // no service connection: fail the request with error code -9
            if (Log.isLoggable("PlayCore", Log.ERROR)) {
                Log.e("PlayCore", s_2.g(UpdateServiceImpl.logger.b, "onError(%d)", -9))
            }
            task = Tasks.forException(InstallException(-9))
        } else {
            UpdateServiceImpl.logger.f("requestUpdateInfo(%s)", packageName)
            val source = TaskCompletionSource<Any>()
            val requestTask = UpdateTask(service, source, packageName, source)
            val postedTask = UpdateTask(connector, source, source, requestTask, 2)
            // The request runs on the connector's handler; the returned task completes through the
            // shared TaskCompletionSource.
            connector.getHandler().post(postedTask)
            task = source.task
        }
        task.addOnCompleteListener(TaskCompleteListener(activity, appUpdateOnly, onComplete))
    }

    override fun onInstallStateUpdated(state: zza) {
        when (state.a) {
            5 -> {
                Logger2.printLog(Log.VERBOSE, "UpdateManager", "[update] FAILED ${state.a} ${state.d}")
            }
            2 -> {
                Logger2.printLog(Log.VERBOSE, "UpdateManager", "[update] DOWNLOADING ${state.b} / ${state.c}")
                // Integer percentage, e.g. b=30 and c=120 give 3000 / 120 = 25.
                showDownloadProgress((state.b * 100 / state.c).toInt())
            }
            11 -> {
                Logger2.printLog(Log.INFO, "UpdateManager", "[update] DOWNLOADED ${state.a}")

                // Install is requested only while installRequests is 0; the completion toast shows
                // either way.
                if (installRequests == 0) {
                    Logger2.printLog(Log.INFO, "UpdateManager", "[update] request install")
                    getAppUpdateManager().a()
                }
                showDownloadProgress(100)
            }
            else -> {
                Logger2.printLog(Log.VERBOSE, "UpdateManager", "[update] STATUS ${state.a} ")
            }
        }
    }
}
