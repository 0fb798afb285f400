/*
 * Runs attachment, big-attachment, Cinnamon and URL downloads inside a foreground service and
 * turns their lifecycle callbacks into notifications and toasts. Start intents arrive through
 * enqueueCommand, which posts them to mServiceHandler, and handleIntent reads the DOWNLOAD_TYPE
 * extra to build the matching DownloadRequest and start it with this service as owner and
 * listener. The request then calls back onStart, onProgress, onFileInfoUpdated, onSuccess or
 * onFailure, and onComplete. DownloadRequestRegistry is the shared state: its PENDING count
 * decides when stopIfIdle ends the service, and its entries are looked up for cancel intents and
 * cancelled together on teardown.
 */
package net.daum.android.mail.read.downloader

import af.NotificationHelper
import app.ui.Logger2
import af.BaseForegroundService
import android.app.PendingIntent
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import be.AccountRepository
import bh.ToastHelper
import hi.NotificationBuilder
import ij.ActiveStatus
import ij.DownloadType
import ij.DownloadRequestRegistry
import ij.QueueStatus
import ij.ShareClickListener
import ji.Notifier
import kj.DownloadConfig
import app.download3.DownloadedFileInfo
import lj.DownloadListener
import download.DownloadRequest
import lj.DownloadRequestForAttachment
import lj.DownloadRequestForBigAttachment
import lj.DownloadRequestForUrl
import lj.DownloadRequestForCinnamon
import ki.StartNotification
import ki.FailureNotification
import ki.NotificationProvider
import ki.ProgressNotification
import ki.CompleteNotification
import mj.ErrorMessages
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.DAttachment
import ni.NotificationAction
import nj.DownloadException
import oj.BigAttachmentModel
import tf.ConfigFlags
import zg.StringResources

/**
 * 다운로드가 끊어지지 않고 보장되도록 ForegroundService안에서진행
 *
 */

internal class DownloadService : BaseForegroundService(), DownloadListener {
    override fun getNotifier(): Notifier {
        return NotificationProvider(this)
    }

    override fun getForegroundId(): Int {
        return 9900
    }

    override fun getRetryCount(): Int? {
        return 2
    }

    override fun onInitialize() {
    }

    override fun onCreated(request: DownloadRequest) {
        // 요청을 생성 했음.
    }

    /**
     * Logs the registry's PENDING and WAITING counts, then posts a start notification under
     * request.id; before Android O it does so only when the request's config asks for
     * notifications, while on O and later it always does.
     */
    override fun onStart(request: DownloadRequest) {
        val idleCount = DownloadRequestRegistry.countByStatus(ActiveStatus.PENDING)
        val queueCount = DownloadRequestRegistry.countByStatus(QueueStatus.WAITING)
        Logger2.printLog(
            2,
            "DownloadRequest",
            "[downloader] onStart count=$idleCount/$queueCount id:${request.requestId()}"
        )
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (!request.config.showNotification) {
                return
            }
        }

        val notificationItem = NotificationBuilder.build(
            StartNotification(
                this, request.id, request.fileName(), request.totalSize()
            ),
            isDarkNeeded = true,
            requestId = 4
        )
        NotificationBuilder.notify(request.id, notificationItem)
    }

    /**
     * Clears the notification under request.id while the request waits; before Android O this is
     * skipped when showNotification is off.
     */
    override fun onPending(request: DownloadRequest) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // foreground notification 은 항상 표시
        } else {
            if (!request.config.showNotification) {
                return
            }
        }
        NotificationHelper.cancel(request.id)
    }

    /**
     * Redraws the progress notification for request.id with position out of size and a cancel
     * action; the action sends a CANCEL intent carrying requestId() back to this service, where
     * enqueueCommand moves it to the front of the queue and handleIntent resolves it through
     * DownloadRequestRegistry.
     */
    override fun onProgress(request: DownloadRequest, position: Long, size: Long) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // foreground notification 은 항상 표시
        } else {
            if (!request.config.showNotification) {
                return
            }
        }

        val id = request.id
        val title = request.fileName()
        val cancel = getString(R.string.cancel)

        val cancelIntent = Intent(DownloadRequest.context(), DownloadService::class.java)
        cancelIntent.putExtra("DOWNLOAD_TYPE", DownloadType.CANCEL)
        cancelIntent.putExtra("DOWNLOAD_REQUEST_ID", request.requestId())

        // Request codes keep cancel PendingIntents of different requests apart: id 1234 gives 234
        // + 20000 = 20234, so a non-negative id lands in 20000 to 20999.
        val requestCode = (id % 1000) + 20_000
        val pendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent.getForegroundService(
                DownloadRequest.context(),
                requestCode,
                cancelIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getService(
                DownloadRequest.context(),
                requestCode,
                cancelIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        val actions = listOf(NotificationAction(2131231080, cancel, pendingIntent))
        val notificationItem = NotificationBuilder.build(
            ProgressNotification(
                this, id, title, size, position, actions
            ),
            isDarkNeeded = true,
            requestId = 4
        )

        NotificationBuilder.notify(id, notificationItem)
    }

    /**
     * Only logs the counts and lets stopIfIdle decide whether the service can end.
     */
    override fun onComplete(request: DownloadRequest) {
        val idleCount = DownloadRequestRegistry.countByStatus(ActiveStatus.PENDING)
        val queueCount = DownloadRequestRegistry.countByStatus(QueueStatus.WAITING)
        val requestId = request.requestId()
        Logger2.printLog(
            2,
            "DownloadRequest",
            "[downloader] onComplete count=$idleCount/$queueCount id:$requestId"
        )

        stopIfIdle()
    }

    /**
     * Stops the foreground service only when no request in DownloadRequestRegistry is PENDING;
     * WAITING requests do not enter this check.
     */
    fun stopIfIdle() {
        if (DownloadRequestRegistry.countByStatus(ActiveStatus.PENDING) == 0) {
            stopForegroundService()
        }
    }

    /**
     * Replaces the notification under request.id with a failure notification under
     * request.notificationId, built from the message ErrorMessages.describe derives from the
     * exception and file name, and shows that message as a toast unless the config is silent.
     */
    override fun onFailure(request: DownloadRequest, e: Exception) {
        val idleCount = DownloadRequestRegistry.countByStatus(ActiveStatus.PENDING)
        val queueCount = DownloadRequestRegistry.countByStatus(QueueStatus.WAITING)
        val requestId = request.requestId()
        Logger2.printLog(
            2,
            "DownloadRequest",
            "[downloader] onFail count=$idleCount/$queueCount id:$requestId"
        )
        // Before Android O a request without notifications returns here and so also gets no toast;
        // on O and later the code goes on and the notification under request.id is cleared either
        // way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // foreground notification 은 항상 표시 이므로 매칭되는 request id 로 교체해 줘야 함. 
        } else {
            if (!request.config.showNotification) {
                return
            }
        }
        NotificationHelper.cancel(request.id)

        val fileName = request.fileName()
        val message = ErrorMessages.describe(this, e, fileName)
        if (request.config.showNotification) {
            val reader = request.message()
            // A request without a message object gets -1 as the message id of the failure
            // notification.
            val messageId = reader?.id ?: -1L
            val item = FailureNotification(
                this, request.notificationId, request.fileName(), messageId, message
            )
            NotificationHelper.notify(
                request.notificationId, NotificationBuilder.build(
                    item, isDarkNeeded = false, requestId = 6
                )
            )
        } else {
            // Reached only on Android O and later, since older versions returned above when
            // showNotification is false.
            NotificationHelper.cancel(request.id)
        }

        if (!request.config.silent) {
            ToastHelper.Default.show(null, message, null, 1, null)
        }
    }

    /**
     * Once the saved file's details are known, shows the progress notification at full size,
     * position and size both totalSize(), under the stored file name.
     */
    override fun onFileInfoUpdated(request: DownloadRequest, downloadedFileInfo: DownloadedFileInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // foreground notification 은 항상 표시
        } else {
            if (!request.config.showNotification) {
                return
            }
        }

        val notificationItem = NotificationBuilder.build(
            ProgressNotification(
                this,
                request.id,
                downloadedFileInfo.name,
                request.totalSize(),
                request.totalSize()
            ),
            isDarkNeeded = true,
            requestId = 4
        )
        NotificationBuilder.notify(request.id, notificationItem)
    }

    /**
     * Swaps the progress notification for a completion notification under notificationId, then
     * offers a share toast for shareable, non-silent requests.
     */
    override fun onSuccess(request: DownloadRequest, downloadedFileInfo: DownloadedFileInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // foreground notification 은 항상 표시
        } else {
            // Only pre-O requests without notifications stop here; on O and later such a request
            // skips the completion notification but can still reach the share toast below.
            if (!request.config.showNotification) {
                return
            }
        }

        NotificationHelper.cancel(request.id)

        if (request.config.showNotification) {
            val downloadCompleteNotificationItem = NotificationBuilder.build(
                CompleteNotification(
                    context = this,
                    notificationId = request.notificationId,
                    fileName = downloadedFileInfo.name,
                    fileSize = downloadedFileInfo.size()
                ),
                isDarkNeeded = false,
                requestId = 6
            )
            NotificationHelper.notify(request.notificationId, downloadCompleteNotificationItem)
        }

        val config = request.config
        if (!config.shareable || config.silent) {
            return
        }

        val message = StringResources.format(
            this,
            R.string.download_success_template,
            "\"${downloadedFileInfo.name}\""
        ).toString()

        ToastHelper.Default.show(
            null,
            message,
            getString(R.string.read_attachment_download_share),
            0,
            ShareClickListener(this, downloadedFileInfo)
        )
    }

    /**
     * Returns a new DownloadBinder on each bind; the binder has no members of its own.
     */
    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        return DownloadBinder()
    }

    /**
     * Teardown cancels every request a DownloadService owns and empties the registry's pending
     * queue so nothing queued outlives the service.
     */
    override fun onDestroy() {
        super.onDestroy()
        cancelAllDownloads()
        DownloadRequestRegistry.pendingQueue.requests.clear()
    }

    /**
     * When the app's task is removed, downloads are cancelled and the foreground service stopped.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        writeLog(TAG, "[downloader] onTaskRemoved")
        cancelAllDownloads()
        stopForegroundService()
    }

    inner class DownloadBinder internal constructor() : Binder() {

    }

    /**
     * Posts each non-null start intent to mServiceHandler with its startId in arg1; a CANCEL
     * intent jumps to the front of the handler's queue so it is handled before downloads already
     * waiting there.
     */
    override fun enqueueCommand(startId: Int, intent: Intent?) {
        if (intent == null) {
            return
        }
        // Android 13 and later use the typed getSerializableExtra; older versions fall back to the
        // untyped call with a safe cast, so a missing or mistyped extra yields null.
        val downloadType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("DOWNLOAD_TYPE", DownloadType::class.java)
        } else {
            intent.getSerializableExtra("DOWNLOAD_TYPE") as? DownloadType
        }

        writeLog(TAG, "[downloader] onStartCommand request $downloadType")

        val msg = mServiceHandler.obtainMessage()
        msg.arg1 = startId
        msg.obj = intent
        if (downloadType == DownloadType.CANCEL) {
            mServiceHandler.sendMessageAtFrontOfQueue(msg)
        } else {
            mServiceHandler.sendMessage(msg)
        }
    }

    /**
     * Turns one queued intent into a download: each branch reads its extras, builds the matching
     * DownloadRequest with DownloadConfig.fromIntent and starts it with this service as both owner
     * and listener; any exception on the way is logged and passed to reportError.
     */
    override fun handleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        val downloadType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("DOWNLOAD_TYPE", DownloadType::class.java)
        } else {
            intent.getSerializableExtra("DOWNLOAD_TYPE") as? DownloadType
        }

        try {
            when (downloadType) {
                DownloadType.CINNAMON_ATTACHMENT -> {
                    val item = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getSerializableExtra(
                            "DOWNLOAD_BIG_ATTACHMENT_MODEL",
                            BigAttachmentModel::class.java
                        )
                    } else {
                        intent.getSerializableExtra("DOWNLOAD_BIG_ATTACHMENT_MODEL") as? BigAttachmentModel
                    }

                    // A missing model means nothing starts, so the service checks whether it can
                    // stop.
                    if (item == null) {
                        stopIfIdle()
                        return
                    }

                    DownloadRequestForCinnamon(item, DownloadConfig.fromIntent(intent)).start(
                        this,
                        this
                    )
                }

                DownloadType.BIG_ATTACHMENT -> {
                    val item = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getSerializableExtra("DOWNLOAD_BIG_ATTACHMENT_MODEL", DAttachment::class.java)
                    } else {
                        intent.getSerializableExtra("DOWNLOAD_BIG_ATTACHMENT_MODEL") as? DAttachment
                    }

                    if (item == null) {
                        stopIfIdle()
                        return
                    }

                    // The attachment's accountId picks the account; incoming-Cinnamon accounts
                    // download it as a regular attachment request, others as a big-attachment
                    // request, and an unknown account gets a failure toast.
                    val account = AccountRepository.instance.find(item.accountId)

                    if (account != null) {
                        when {
                            account.isIncomingCinnamon() -> {
                                DownloadRequestForAttachment(item, DownloadConfig.fromIntent(intent)).start(
                                    this,
                                    this
                                )
                            }
                            else -> {
                                DownloadRequestForBigAttachment(item, DownloadConfig.fromIntent(intent)).start(
                                    this,
                                    this
                                )
                            }
                        }
                    } else {
                        ToastHelper.Default.showMessage(null, getString(R.string.download_fail), 0)
                        stopIfIdle()
                    }
                }

                DownloadType.URL -> {
                    val url = intent.getStringExtra("DOWNLOAD_REQUEST_URL")
                    val name = intent.getStringExtra("DOWNLOAD_REQUEST_NAME")
                    val account = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        intent.getSerializableExtra("DOWNLOAD_REQUEST_ACCOUNT", Account::class.java)
                    } else {
                        intent.getSerializableExtra("DOWNLOAD_REQUEST_ACCOUNT") as? Account
                    }

                    // Only the URL is required; name and account are passed on even when null.
                    if (url != null) {
                        DownloadRequestForUrl(account, name, url, DownloadConfig.fromIntent(intent))
                            .start(this, this)
                    } else {
                        reportError(DownloadException(-5, "download fail caused by invalid url"))
                    }
                }

                // Cancels a live request by id; an id not in the registry only triggers
                // stopIfIdle, and an intent without an id is ignored.
                DownloadType.CANCEL -> {
                    val requestId = intent.getStringExtra("DOWNLOAD_REQUEST_ID")
                    if (requestId != null) {
                        val request = DownloadRequestRegistry.find(requestId)
                        if (request != null) {
                            Logger2.info("Downloader", "[downloader] cancel request for $requestId ${request.fileName()}")
                            request.cancel()
                        } else {
                            Logger2.debug("Downloader", "[downloader] request for $requestId does not exist")
                            stopIfIdle()
                        }
                    }
                }

                else -> {
                    // An unknown or null type throws in debug builds, but the catch below turns
                    // that into a logged error and a failure toast; release builds just check for
                    // idle.
                    if (ConfigFlags.isDebug()) {
                        throw IllegalArgumentException("downloadType type is illegal downloadType:$downloadType")
                    } else {
                        stopIfIdle()
                    }
                }
            }
        } catch (e: Exception) {
            Logger2.error("Downloader", "onHandleIntent fail unknown", e)
            reportError(e)
        }
    }

    /**
     * Shows the generic failure text followed by the exception's localized message, then lets the
     * service stop if nothing is pending.
     */
    fun reportError(e: Exception) {
        ToastHelper.Default.showMessage(
            null,
            "${getString(R.string.download_fail)} ${e.getLocalizedMessage()}",
            0
        )
        stopIfIdle()
    }

    companion object {
        const val TAG = "DownloadService"
        const val defaultState = 0
        /**
         * Cancels every registered request whose owner is a DownloadService, across all instances
         * since it lives in the companion object; requests with other owners are left alone.
         */
        fun cancelAllDownloads() {
            DownloadRequestRegistry.requestMap.values
                .filter { it.owner is DownloadService }
                .forEach {
                    it.cancel() // 실제 다운로드 프로세스를 cancel.
                }
        }
    }
}
