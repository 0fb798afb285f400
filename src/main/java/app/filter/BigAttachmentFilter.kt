package app.filter

import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.dao.MailDao
import app.mail.util.MailUtils
import app.read2.AttachmentInfo
import app.ui.FileUtils
import app.ui.Logger2
import net.daum.android.mail.legacy.model.SMessage
import org.jsoup.nodes.Document

/**
 * Finds the large-file (big attachment) links of the body and stores them in BIG_ATTACHMENT for
 * the message (the read screen offers save / copy / play for them): the anchors to the known
 * large-file hosts with their file name and the size from the sibling (or, for one host, child)
 * spans. The document is left as it is. Joined from the older read screen's big-attachment parser.
 */
class BigAttachmentFilter(val message: SMessage) : FilterRule {

    val context: Context = MailUtils.getApplicationInstance().applicationContext!!

    override fun accepts(document: Document): Boolean {
        val links = document.select("a")
        for (bigFile in links) {
            val url = bigFile.attr("href")
            if (TextUtils.isEmpty(url)) continue
            var info: AttachmentInfo? = null
            if (url.contains("bigmail.mail.daum.net/Mail-bin") || url.contains("download.bigmail.daum.net/Mail-bin")) {
                // In this link format the file name is the own text of the first child element.
                val name = if (bigFile.children().size > 0) bigFile.child(0).ownText() else ""
                if (!TextUtils.isEmpty(name)) {
                    info = AttachmentInfo(name, url, message).also { it.size = sizeOf(bigFile.siblingElements().toList()) }
                }
            } else if (!TextUtils.isEmpty(bigFile.ownText())) {
                if (url.contains("attach.mail.daum.net/bigfile") || url.contains("beta-bow.daumkakao.io:8084/bigfile")) {
                    info = AttachmentInfo(bigFile.ownText(), url, message).also { it.size = sizeOf(bigFile.siblingElements().toList()) }
                } else if (url.contains("bigfile.mail.naver.com/bigfileupload")) {
                    // The name is the title attribute and the size comes from child spans.
                    info = AttachmentInfo(bigFile.attr("title"), url, message).also { it.size = sizeOf(bigFile.children().toList()) }
                } else if (url.contains("bigmail2.nate.com/download/")) {
                    // Only the url is known for this host: no name, size 0.
                    info = AttachmentInfo("", url, message)
                }
            }
            if (info != null) {
                Logger2.printLog(Log.VERBOSE, label, "[$label] bigAttach:${info.downloadUrl}")
                MailDao.instance.insertBigAttachment(context, info)
            }
        }
        return false
    }

    /** The size text of the last span with text among the elements ("2.5 MB"), in bytes; 0 without one. */
    private fun sizeOf(elements: List<org.jsoup.nodes.Element>): Long {
        var size = 0L
        for (span in elements) {
            if (span.tagName() == "span" && !TextUtils.isEmpty(span.ownText())) {
                size = FileUtils.parseSizeToBytes(span.ownText())
            }
        }
        return size
    }

    // A plain substring test on the raw body skips the parse when no large-file link can be there.
    override fun acceptsKey(body: String): Boolean =
        HOSTS.any { body.contains(it) }

    override fun rejects(document: Document): Boolean {
        return false
    }

    override fun getLabel(): String =
        "Filter_BigAttachment"

    companion object {
        private val HOSTS = arrayOf(
            "bigmail.mail.daum.net/Mail-bin",
            "download.bigmail.daum.net/Mail-bin",
            "attach.mail.daum.net/bigfile",
            "beta-bow.daumkakao.io:8084/bigfile",
            "bigfile.mail.naver.com/bigfileupload",
            "bigmail2.nate.com/download/",
        )
    }
}
