package app.mail.util

import android.util.Log
import android.content.Context
import android.net.ConnectivityManager
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import app.base.BaseAppCompatActivity
import app.device.CipherManager
import app.preference.PreferenceUtils
import app.send.SendConfirmListener
import app.ui.Logger2
import callback.CompletionListener
import com.google.gson.Gson
import dialog.showResourceConfirmDialogWithDefaults
import net.daum.android.mail.R
import net.daum.android.mail.background.work.SendMailWorker
import net.daum.android.mail.legacy.model.WriteEntity

/**
 * Starts sending a written mail: the entity is stored encrypted under a key and SendMailWorker is
 * enqueued with that key. A mail with attachments on a metered connection is confirmed first.
 */
object SendMailHelper {
    private const val TAG = "SendMailHelper"

    /** A mail with attachments goes through the metered-connection check; any other is enqueued at once. */
    @JvmStatic
    fun sendMailWithChecks(activity: BaseAppCompatActivity, entity: WriteEntity, callback: CompletionListener?) {
        if (entity.hasAttachment()) {
            sendMailWithWifiCheck(activity, entity, callback)
        } else {
            enqueueSendMail(activity, entity, callback)
        }
    }

    /** On a metered connection the user confirms first; the answer goes to SendConfirmListener. */
    @JvmStatic
    fun sendMailWithWifiCheck(activity: BaseAppCompatActivity, entity: WriteEntity, callback: CompletionListener?) {
        if (isMetered(activity) && !activity.isFinishing) {
            showResourceConfirmDialogWithDefaults(
                activity,
                R.string.write_dialog_wifi_title,
                R.string.write_dialog_wifi_message,
                callback = SendConfirmListener(activity, entity, callback, 1)
            )
        } else {
            enqueueSendMail(activity, entity, callback)
        }
    }

    /**
     * Stores the entity encrypted in the "write_entity" preferences and enqueues SendMailWorker
     * for it, one unique work per notification id. The callback hears whether it was enqueued.
     */
    @JvmStatic
    fun enqueueSendMail(context: Context, entity: WriteEntity, callback: CompletionListener?) {
        // Each send gets its own notification id (as the older send service numbered them), which
        // also names its unique work: with one id for all, a second send replaced the first.
        entity.notiId = SendMailWorker.requestCounter.incrementAndGet() % 1000 + 21000
        val key = "${entity.notiId}_${System.currentTimeMillis()}"
        val cipherManager = CipherManager.lazyInstance.value as CipherManager
        val stored = cipherManager.encryptWrapped(Gson().toJson(entity))
        if (stored == null) {
            Logger2.printLog(Log.ERROR, TAG, "[send] entity could not be stored ${entity.notiId}")
            callback?.onComplete(false)
            return
        }
        PreferenceUtils.putString(context, "write_entity", key, stored)

        val data = Data.Builder()
            .putString("PARAM_WRITE_ENTITY_KEY", key)
            .putLong("key_account_id", entity.accountId)
            .putString("key_work_type", "key_work_type_onetime")
            .build()
        val request = OneTimeWorkRequest.Builder(SendMailWorker::class.java)
            .addTag("send_${entity.notiId}")
            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            .setInputData(data)
            .build()
        // The name matches the one SendMailWorker.cancelSend cancels.
        WorkManager.getInstance(context)
            .enqueueUniqueWork("onetime_send_url_id_" + entity.notiId, ExistingWorkPolicy.REPLACE, request)
        Logger2.printLog(Log.INFO, TAG, "[send] enqueued ${entity.notiId} key=$key")
        callback?.onComplete(true)
    }

    private fun isMetered(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager != null && manager.activeNetwork != null && manager.isActiveNetworkMetered
    }
}
