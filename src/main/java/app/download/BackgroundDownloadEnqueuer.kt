/*
 * Acts on a ResultCode for a URL download. On SUCCESS it packs the download's settings into
 * WorkManager input data and enqueues a one-time DownloadWorker as unique work named from the
 * URL's hash. It then registers the callback under the URL so it hears that download's events.
 * CANCEL and NO_NETWORK enqueue nothing and end the request through the callback at once.
 */
package app.download

import android.util.Log
import android.content.Context
import app.download3.DownloadParam
import app.error2.UnknownException
import app.folder.ResultCode
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import app.ui.Logger2
import androidx.work.WorkManager
import com.google.gson.Gson
import download.AttachmentCallback
import download.DownloadRequest
import mail.sync4.MailHelper
import download.UrlDownloadRequest
import net.daum.android.mail.background.work.DownloadWorker
import net.daum.android.mail.legacy.model.Account
import androidx.work.Data

internal class BackgroundDownloadEnqueuer(
    private val context: Context,
    private val account: Account?,
    private val url: String,
    private val name: String,
    private val param: DownloadParam,
    private val callback: AttachmentCallback,
    private val request: UrlDownloadRequest
) : (ResultCode) -> Unit {

    override fun invoke(code: ResultCode) {
            when (code) {
                ResultCode.SUCCESS -> {
                    Logger2.printLog(Log.DEBUG, "MailBackgroundWork", "[MailWork] downloadUrl $url ")
                    val workManager = WorkManager.getInstance(context)
                    // The param is serialized to JSON with Gson, so the worker receives it as a
                    // string. The account entry is null when no account was given.
                    val pairs = arrayOf<Pair<String, Any?>>(
                        "DOWNLOAD_NOTIFICATION_ID" to MailHelper.requestCodeAndIncrement,
                        "DOWNLOAD_REQUEST_PARAMETER" to Gson().toJson(param),
                        "DOWNLOAD_REQUEST_URL" to url,
                        "DOWNLOAD_REQUEST_NAME" to name,
                        "DOWNLOAD_REQUEST_ACCOUNT" to account?.id,
                        "DOWNLOAD_TYPE" to 2,
                        "key_work_type" to "key_work_type_onetime"
                    )
                    // Copies every pair into the worker's input data
                    val dataBuilder = Data.Builder()
                    // Data.Builder.put accepts only the value types Data supports, so any new pair
                    // must hold such a type.
                    for (pair in pairs) {
                        dataBuilder.put(pair.first, pair.second)
                    }
                    val data = dataBuilder.build()
                    // The tag joins the name and param.describe(); for the name "a.pdf" it starts
                    // with "url_a.pdf_" and ends with the described parameters.
                    val work = OneTimeWorkRequest.Builder(DownloadWorker::class.java)
                        .addTag("url_$name" + "_" + param.describe())
                        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                        .setInputData(data)
                        .build()
                    // With ExistingWorkPolicy.KEEP, if unfinished work with this unique name
                    // exists, the new request is dropped. A second request for the same URL
                    // therefore joins the pending download instead of starting another one.
                    workManager
                        .enqueueUniqueWork("onetime_download_url_id_${url.hashCode()}", ExistingWorkPolicy.KEEP, work)
                    // Registration happens even when KEEP dropped the new work, so the callback
                    // still hears events from the already-queued download for this URL.
                    DownloadRegistry.register(
                        url,
                        callback
                    )
                }
                // The callback gets onCanceled followed by onComplete, matching the other cancel
                // paths in this package.
                ResultCode.CANCEL -> {
                    callback.onCanceled(request)
                    callback.onComplete(request)
                }
                // A missing network is reported as an error and then completion; no work is
                // enqueued.
                ResultCode.NO_NETWORK -> {
                    callback.onError(request, UnknownException("unavailable network"))
                    callback.onComplete(request)
                }
            }
    }
}
