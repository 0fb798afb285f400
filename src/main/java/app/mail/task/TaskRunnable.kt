/*
 * Runs one small app action chosen by the id given at construction: showing the
 * battery-optimisation toast, writing a log line, hiding the loading dialog, measuring log file
 * sizes, or scheduling one-time background work. The instance holds no mutable state besides the
 * id, so it can be posted more than once.
 */
package app.mail.task

import android.util.Log
import app.folder.FileUtil
import app.media.MailBackgroundWork
import app.setting.ui.SettingsItemAdapter
import app.log.LogFileWriter
import app.mail.util.MailUtils
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.ExistingWorkPolicy
import app.ui.Logger2
import android.widget.Toast
import app.util2.ViewUtils
import mail.sync.SyncHandler
import mail.widget.LoadingDialog
import net.daum.android.mail.MailApplication
import net.daum.android.mail.R
import net.daum.android.mail.background.work.MailAppAliveWorker
import net.daum.android.mail.logger.test.TestActivity
import net.daum.android.mail.push.service.MailFcmListenerService
import push.PushRegistrar
import java.io.File
import androidx.work.Data

/**
 * Dispatches on taskId; ids without a branch, including negatives, fall through to logMessage.
 * (Id 0, which reaches only the transport library's internals, is in TaskRunnableInternals.)
 */
class TaskRunnable(@JvmField val taskId: Int) : Runnable {
    override fun run() {
        when (taskId) {
            1 -> showToastWithDefaultOptions()
            2 -> notifyPreviousObservableClosed()
            3 -> LoadingDialog.hideLoading()
            4 -> logFileSizes()
            5 -> MailBackgroundWork.scheduleAutoLoginOneTime()
            6 -> scheduleTestApp()
            else -> logMessage()
        }
    }

    private fun showToastWithDefaultOptions() {
        val viewType = SettingsItemAdapter.defaultViewType
        val appRef = MailApplication.instance
        val context = MailUtils.getApplicationInstance().applicationContext
        // The toast uses the application context, so it does not need a live activity.
        val toast = Toast.makeText(context, R.string.optimize_battery_off, Toast.LENGTH_LONG)
        toast.show()
    }

    private fun notifyPreviousObservableClosed() {
        val syncType = SyncHandler.SYNC_TYPE_NONE
        // Only writes a warning; nothing is waited on here.
        Logger2.printLog(Log.WARN, "MailSyncHandler", "[observable map] wait previous observable close")
    }

    private fun logFileSizes() {
        val serviceLocator = LogFileWriter.serviceLocator
        val sameServiceLocator = LogFileWriter.serviceLocator

        val appRef = MailApplication.instance
        val filesDir = MailUtils.getApplicationInstance().applicationContext.filesDir!!
        // The first measured file is solMail.log directly inside the app's files directory.
        val solLogPath = ViewUtils.concat3(filesDir.toString(), File.separator, "solMail.log")
        FileUtil.fileSize(File(solLogPath))

        // The second measured file is whatever path LogFileWriter returns for these arguments.
        val sessionLogPath = LogFileWriter.getLogPath(1, false)
        FileUtil.fileSize(File(sessionLogPath))
    }

    private fun scheduleTestApp() {
        val index = TestActivity.DEFAULT_INDEX
        Logger2.printLog(Log.DEBUG, "MailBackgroundWork", "[MailWork]testOneShotAppAlive")

        val appRef = MailApplication.instance
        val mailUtils = WorkManager.getInstance(MailUtils.getApplicationInstance())
        val builder = OneTimeWorkRequest.Builder(MailAppAliveWorker::class.java)

        // Worker input: forceAliveNoti set to true, and the work type set to the one-time key.
        val pairs = arrayOf<Pair<String, Any?>>(
            "forceAliveNoti" to true,
            "key_work_type" to "key_work_type_onetime"
        )
        val dataBuilder = Data.Builder()
        // The fixed bound 2 matches the size of pairs. If a pair is added without raising the
        // bound, the new pair is skipped.
        for (i in 0 until 2) {
            val pair = pairs[i]
            dataBuilder.put(pair.first, pair.second)
        }
        val inputData = dataBuilder.build()
        val workRequest = builder
            .setInputData(inputData)
            .addTag("onetime_app_alive")
            .build()

        // KEEP leaves an existing pending or running work named onetime_app_alive in place and
        // drops this request, so repeated runs do not stack app-alive work.
        mailUtils.enqueueUniqueWork("onetime_app_alive", ExistingWorkPolicy.KEEP, workRequest)
    }

    private fun logMessage() {
        val flag = MailFcmListenerService.DEFAULT_FLAG
        val registrar = PushRegistrar.INSTANCE_LAZY
        // The fallback branch only logs this fixed message, whatever the id.
        Logger2.info("at onNewToken")
    }
}
