package app.eml

import unnamed.CommonUtils
import android.net.Uri
import app.attachment.Attachment
import app.ui.LogHelper
import app.read2.ReadEvent
import app.save.SaveEmitter
import app.ui.Logger2
import app.ui.model.NotModifiedException
import io.reactivex.Single
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.viewer.eml.EMLReaderActivity
import io.reactivex.subjects.BehaviorSubject
import read.pager.BaseReadViewModel
import java.io.InputStream
import app.download3.DownloadParam
import app.download3.DownloadPolicy
import app.holder.AttachmentDownloadListener
import download.StreamRequest
import app.download3.DownloadedFileInfo

/**
 * Attachments are read from an EmlRenderer built once from the uri during init.
 */
class EmlViewerPresenter(uri: Uri) : BaseReadViewModel() {
    /** Keeps the last event, so views that bind after the mail was parsed still get it. */
    val renderEvents = BehaviorSubject.create<MailEvent>()
    val source: EmlRenderer
    var message: SMessage? = null

    /**
     * Inline attachments are included.
     */
    override fun getItems(): List<Attachment> = filterItems(true)

    override fun getKey(): String {
        var key: String? = null
        try {
            val m = message
            // Without a mailId the key falls back to "uid." plus the uid, which gives "uid.null"
            // when no message is set.
            val id = m?.mailId ?: "uid." + (m?.getUid())
            key = "[$id]"
        } catch (e: Throwable) {
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
        }
        return "[eml-viewer]" + key
    }

    /**
     * Display subject, or an empty string when no message is set.
     */
    override fun getMailId2(): String = message?.getDisplaySubject() ?: ""

    override fun hasMessage(url: String): Boolean = false

    override fun removeMessage(url: String) {
        // The same LONG_CLICK instance is reused, and its payload (the url) is overwritten before each emit.
        val t = MailEvent.LONG_CLICK
        t.payload = url
        renderEvents.onNext(t)
    }

    override fun postEvent(event: ReadEvent) {}

    override fun isReady(): Boolean = false

    /**
     * Returns a new list in source order; inline attachments are dropped only when includeInline
     * is false.
     */
    fun filterItems(includeInline: Boolean): ArrayList<Attachment> {
        val src = source.attachments
        val result = ArrayList<Attachment>()
        for (a in src) {
            if (!includeInline && a.isInline) continue
            result.add(a)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun createSaveTask(activity: EMLReaderActivity, inputStream: InputStream, destFileName: String, replaceExisting: Boolean): Single<Any> {
            val emitter = SaveEmitter(activity, destFileName, inputStream, replaceExisting, 3)
            return Single.create(emitter)
        }

        /**
         * Copies an attachment stream of the EML under fileName: into the app's own storage to
         * open it (isPrivate), else into the phone's download folder. No notification, no toast.
         */
        @JvmStatic
        fun copyAt(activity: EMLReaderActivity, inputStream: InputStream, fileName: String, isPrivate: Boolean): Single<DownloadedFileInfo> =
            Single.create { emitter ->
                StreamRequest(inputStream, fileName, DownloadParam(DownloadPolicy.NONE, false, false, !isPrivate))
                    .enqueue(AttachmentDownloadListener(emitter, 3))
            }
    }

    init {
        source = EmlRenderer(uri)
    }
}
