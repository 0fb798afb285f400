/*
 * Collects sent-notification image URLs without altering the document. acceptsKey runs
 * SentNotiChecker on the whole body. accepts checks every img src with the same checker and
 * records each match in the processor's detectedUrls. accepts returns false.
 */
package app.filter

import android.util.Log
import app.mail.loader.SentNotiChecker
import app.mail.loader.SentNotiProcessor
import app.ui.Logger2
import org.jsoup.nodes.Document

class SentNotiFilter(val sentNotiProccessor: SentNotiProcessor) : FilterRule {

    override fun accepts(document: Document): Boolean {
        for (noti in document.select("img")) {
            val src = noti.attr("src")
            val isSentNoti = SentNotiChecker.isSentNoti(src)
            if (isSentNoti) {
                // 처리 중인 메일이 있을 때만 발견한 발송확인 URL 을 중복 없이 등록
                val message = sentNotiProccessor.message
                // When the processor has no message set, a detected URL is dropped instead of
                // recorded.
                if (message != null) {
                    val detectedUrls = sentNotiProccessor.detectedUrls
                    // The contains check keeps the list free of duplicates, using a linear scan.
                    if (!detectedUrls.contains(src)) {
                        Logger2.printLog(Log.VERBOSE, "SentNotiManager", "[sentnoti][${message.mailId}] add=$src")
                        detectedUrls.add(src)
                    }
                }
            }
        }
        return false
    }

    override fun acceptsKey(body: String): Boolean {
        return SentNotiChecker.isSentNoti(body)
    }

    override fun rejects(document: Document): Boolean {
        return false
    }

    override fun getLabel(): String =
            "Filter_SentNoti"
}
