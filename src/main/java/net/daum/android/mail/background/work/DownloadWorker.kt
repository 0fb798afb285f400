/*
 * Downloads a file as WorkManager work, building the whole request from the worker's input data in
 * the constructor. init parses an optional DownloadParam JSON and falls back to defaults. It then
 * picks a request type by DOWNLOAD_TYPE and attaches a notification ID and a cancel PendingIntent;
 * bad input throws, so the worker cannot be constructed. doWork hands this worker to DownloadJob,
 * and getForegroundInfo turns the request's notification policy, ID, file name and size into the
 * foreground notification.
 */
package net.daum.android.mail.background.work

import app.ui.LogHelper
import extension.coroutineScopeWithTime
import app.accounts.DownloadJob
import android.app.PendingIntent
import android.content.Context
import android.util.Log
import androidx.work.ForegroundInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.attachment.Attachment
import com.google.gson.Gson
import download.AttachmentRequest
import download.BigAttachmentRequest
import download.DownloadRequest
import download.ImapDownloadRequest
import download.UrlDownloadRequest
import app.download3.DownloadParam
import app.download3.DownloadPolicy
import app.download.notification.ForegroundDownloadNotification
import app.download.notification.ForegroundTitleNotification
import app.error.DescriptionException
import mail.sync4.MailHelper
import app.ui.Logger2
import account.AccountManager2
import app.ui.model.NotModifiedException
import app.read2.AttachmentInfo
import unnamed.CommonUtils
import util.MailUtils

class DownloadWorker(context: Context, param: WorkerParameters) :
    AbsCommonCoroutineWorker(context, param) {

    /**
     * PendingIntent that cancels this work by its WorkManager id, created at the end of init.
     */
    val cancelIntent: PendingIntent
    val downloadTask: DownloadRequest

    init {
        val downloadType: Int = param.inputData.getInt("DOWNLOAD_TYPE", -1)
        val parameter = param.inputData.getString("DOWNLOAD_REQUEST_PARAMETER")
        // A missing, empty or unparsable parameter yields null; any Throwable from Gson is logged,
        // with NotModifiedException going through LogHelper instead of Logger2.error, rather than
        // rethrown.
        var model: DownloadParam? = if (!parameter.isNullOrEmpty()) {
            try {
                Gson().fromJson(parameter, DownloadParam::class.java)
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }
        } else {
            null
        }
        // Defaults used when no valid parameter came in, so every request built below receives a
        // non-null DownloadParam.
        if (model == null) model =
            DownloadParam(DownloadPolicy.PROGRESS_COMPLETE, true, false, true)

        // DOWNLOAD_TYPE 별 다운로드 요청 생성
        val t: DownloadRequest = when (downloadType) {
            // Type 0 needs a non-empty AttachmentInfo JSON; an absent value or a parse failure
            // throws IllegalArgumentException out of init.
            0 -> {
                val bigAttachmentModel = param.inputData.getString("DOWNLOAD_BIG_ATTACHMENT_MODEL")
                var a: AttachmentInfo? = null
                if (!bigAttachmentModel.isNullOrEmpty()) {
                    a = try {
                        Gson().fromJson(bigAttachmentModel, AttachmentInfo::class.java)
                    } catch (e: Throwable) {
                        if (e is NotModifiedException) {
                            LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                        } else {
                            Logger2.error("extension", "tryOrNull", e)
                        }
                        null
                    }
                }
                if (a == null) throw IllegalArgumentException()
                BigAttachmentRequest(a, model)
            }
            1 -> {
                // Type 1 reads the same key as type 0 but parses it as Attachment; there is no
                // empty check, and Gson returns null for a null string, which then throws below.
                val attachmentModel = param.inputData.getString("DOWNLOAD_BIG_ATTACHMENT_MODEL")
                val attachment: Attachment? = try {
                    Gson().fromJson(attachmentModel, Attachment::class.java)
                } catch (e: Throwable) {
                    if (e is NotModifiedException) {
                        LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                    } else {
                        Logger2.error("extension", "tryOrNull", e)
                    }
                    null
                }
                if (attachment == null) throw IllegalArgumentException()
                // The attachment's account must exist, and its incoming kind decides between
                // AttachmentRequest and ImapDownloadRequest.
                val account = AccountManager2.instance.getAccountById(attachment.accountId)
                if (account == null) throw DescriptionException()
                when {
                    account.isIncomingCinnamon -> {
                        AttachmentRequest(attachment, model)
                    }
                    else -> {
                        ImapDownloadRequest(attachment, model)
                    }
                }
            }
            3 -> {
                val url = param.inputData.getString("DOWNLOAD_REQUEST_URL")
                    ?: throw IllegalArgumentException()
                val name = param.inputData.getString("DOWNLOAD_REQUEST_NAME")
                    ?: throw IllegalArgumentException()
                // A missing account key falls back to -2L, and the possibly null lookup result is
                // passed on unchecked.
                val account = AccountManager2.instance.getAccountById(
                    param.inputData.getLong("DOWNLOAD_REQUEST_ACCOUNT", -2L)
                )
                UrlDownloadRequest(account, name, url, model)
            }
            else -> {
                // Any other type, including the -1 default for an absent DOWNLOAD_TYPE, is
                // rejected.
                throw IllegalArgumentException()
            }
        }

        // Kotlin evaluates the default argument first, so nextNotificationId() is called even when
        // the input supplies an ID.
        val notificationId = param.inputData.getInt("DOWNLOAD_NOTIFICATION_ID", DownloadRequest.nextNotificationId())
        t.notificationId = notificationId
        downloadTask = t
        cancelIntent = WorkManager.getInstance(applicationContext).createCancelPendingIntent(id)
    }


    override suspend fun doWork(): Result {
        return coroutineScopeWithTime("DownloadWorker", this, 500L) {
            DownloadJob("DownloadWorker", this@DownloadWorker, 500L, this@DownloadWorker).execute()
        }
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        val task = downloadTask;
        Logger2.printLog(Log.INFO, "DownloadWorker", "DownloadWorker getForegroundInfo=${task}")
        when (task.param.getUseNotification()) {
            // With no user notification, the foreground service still requires one, so a fixed ID
            // 9900 with an empty title is used.
            DownloadPolicy.NONE -> {
                val context = applicationContext
                val notification = MailUtils.buildNotificationDefaults(
                    ForegroundDownloadNotification(context, 9900, "")
                )
                return ForegroundInfo(9900, notification, AbsCommonCoroutineWorker.isAndroidQOrLater)
            }
            else -> {
                // Otherwise the request's own ID is used; for example, input ID 42 under the
                // default PROGRESS_COMPLETE policy yields foreground ID 42, titled with the file
                // name and size.
                val notificationId = task.notificationId
                val context = applicationContext
                val notification = MailUtils.buildNotificationDefaults(
                    ForegroundTitleNotification(context, task.notificationId, task.getFileName(), task.getSize()),
                    true
                )
                return ForegroundInfo(notificationId, notification, AbsCommonCoroutineWorker.isAndroidQOrLater)
            }
        }
    }
}
