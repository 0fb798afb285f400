package app.download

import android.app.Activity
import android.content.Context
import io.reactivex.Single
import java.io.InputStream
import app.attachment.Attachment
import app.download3.DownloadParam
import app.download3.DownloadPolicy
import app.mail.util.MailUtils
import download.AttachmentCallback
import download.AttachmentRequest
import download.DownloadRequest
import download.ImapDownloadRequest
import download.UrlDownloadRequest

/**
 * Starts attachment downloads and tells whether one is running. A download runs on the download
 * pools; its events go to the given callback and, through CallbackDispatcher, to the listeners
 * registered in DownloadRegistry under the attachment's key.
 */
class AttachmentDownloader {

    companion object {
        /** One shared downloader, built on first use. */
        @JvmStatic
        val instanceLazy: Lazy<AttachmentDownloader> = lazy(InstanceFactory)

        @JvmStatic
        val instance: AttachmentDownloader
            get() = instanceLazy.value

        @JvmStatic
        val sharedInstance: AttachmentDownloader
            @JvmName("sharedInstance") get() = instanceLazy.value

        @JvmStatic
        @JvmName("getDownloader")
        fun getInstance(): AttachmentDownloader = instanceLazy.value
    }

    /**
     * The request for the attachment: the mail API (Cinnamon) accounts fetch it over HTTP, every
     * other account from its IMAP folder.
     */
    fun createRequest(attachment: Attachment, param: DownloadParam): DownloadRequest {
        val account = MailUtils.getAccountManager().getAccountById(attachment.accountId)
        return if (account != null && account.isIncomingCinnamon) {
            AttachmentRequest(attachment, param)
        } else {
            ImapDownloadRequest(attachment, param)
        }
    }

    /** True while a download of this attachment runs (from its start until its completion). */
    fun isDownloading(attachment: Attachment): Boolean =
        DownloadRegistry.callbacksByKey.containsKey(attachment.key)

    /** Fetches the attachment in the background with no notification and no toast. */
    fun silentDownloadAttachment(attachment: Attachment, listener: AttachmentCallback) {
        createRequest(attachment, DownloadParam(DownloadPolicy.NONE, false, false, false)).enqueue(listener)
    }

    /** Fetches the attachment into the app's storage so it can be opened; a failure shows a toast. */
    fun downloadAttachment(activity: Activity, attachment: Attachment, callback: AttachmentCallback) {
        createRequest(attachment, DownloadParam(DownloadPolicy.NONE, false, true, false)).enqueue(callback)
    }

    /**
     * Saves the attachment to the device's download folder, with progress and completion
     * notifications and toasts; sameOverwrite replaces a file of the same name.
     */
    fun downloadAttachmentWithProgress(activity: Activity, attachment: Attachment, callback: AttachmentCallback, sameOverwrite: Boolean) {
        val param = DownloadParam(DownloadPolicy.PROGRESS_COMPLETE, true, true, true, sameOverwrite)
        // The task posts the notifications (the download worker's, after the mobile-data question);
        // the callback hears the download through the registry.
        AttachmentDownloadTask(activity, attachment, param, callback, false, createRequest(attachment, param)).start()
    }

    /**
     * Saves a web image (a link of the mail body, no account) to the device's download folder,
     * with progress and completion notifications and toasts.
     */
    fun downloadAttachmentFromUrl(activity: Activity, url: String, callback: AttachmentCallback) {
        UrlDownloadRequest(null, null, url, DownloadParam(DownloadPolicy.PROGRESS_COMPLETE, true, true, true)).enqueue(callback)
    }

    /**
     * Saves the stream as a file of that name in the download folder (overwriting one of the same
     * name when asked); the result is the saved file's info.
     */
    fun createStreamSource(context: Context, filename: String, stream: InputStream, sameOverwrite: Boolean): Single<Any> =
        Single.create { emitter -> RequestStarter(context, emitter, stream, filename, sameOverwrite).invoke() }
}
