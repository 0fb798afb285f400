/*
 * Rewrites inline images that reference attachments through "cid:" so they load from the internal
 * cache, in two passes. For images whose attachment is already complete, accepts converts the src
 * at once. For the rest, it parks the original src and style in src_old and style_old, shrinks the
 * image to a 1px transparent placeholder and inserts a loading gif after it. rejects later
 * revisits the parked images: completed attachments get the cache URL, others get their saved src
 * and style back, and the loading gifs are removed.
 */
package app.filter

import android.content.Context
import android.util.Log
import app.attachment.Attachment
import app.dao.MessageDao
import app.folder.AppUtils
import app.mail.util.MailUtils
import app.ui.Logger2
import net.daum.android.mail.legacy.model.SMessage
import org.jsoup.nodes.Document
import java.util.regex.Pattern

/**
 * src attr 의 cid: 를 내부 캐시 경로로 변경
 * 로딩중인 이미지는 원래 src/style 을 src_old/style_old 에 임시저장하고 로딩 이미지를 보여준 뒤 rejects 에서 갱신
 */
class InlineImageFilter(val message: SMessage) : FilterRule {

    /**
     * The non-null assertion throws at construction if the application context is null.
     */
    val context: Context = MailUtils.getApplicationInstance().applicationContext!!

    override fun accepts(document: Document): Boolean {
        var converted = false
        val inlineSrcImages = document.select("img").toList().filter { element -> element?.attr("src")?.contains("cid:") ?: false }
        inlineSrcImages.forEach { src ->
            val srcAttr = src.attr("src") ?: ""
            // Attachments are queried again from MessageDao for every matching image.
            val inlineAttachments = getInlineAttachments()
            // An image matches an attachment either by its content id or by "cid:" followed by the
            // attachment's internal cache URL.
            val srcAttachment = inlineAttachments.filter { attachment ->
                srcAttr.contains("cid:" + attachment.contentId) || srcAttr.contains("cid:http://mailapp.example/internal_cache/" + attachment.relativeDir)
            }
            srcAttachment.forEach { attachment ->
                if (AppUtils.isAttachmentComplete(context, attachment)) {
                    // 첨부 로직
                    val rule = "cid:" + attachment.contentId
                    // Pattern.quote treats the content id literally, so regex characters in it are
                    // not interpreted. Every occurrence is replaced with the cache URL built from
                    // relativeDir.
                    val newSrcAttr = Pattern.compile(Pattern.quote(rule)).matcher(srcAttr).replaceAll("http://mailapp.example/internal_cache/" + attachment.relativeDir)
                    src.attr("src", newSrcAttr)
                    val originalStyle = src.attr("style") ?: ""
                    // Keeps the original style after the prefix; for example, "border:0" becomes
                    // "max-width:100%;border:0".
                    src.attr("style", "max-width:100%;$originalStyle")
                    Logger2.printLog(Log.VERBOSE, label, "[Filter_Inline/${message.mailId}] converted src=${src.attr("src")} style=${src.attr("style")}")
                } else {
                    // 로딩 시작
                    Logger2.printLog(Log.VERBOSE, label, "[Filter_Inline/${message.mailId}] loading srcAttr=$srcAttr cid=${attachment.contentId}")
                    // rejects finds parked images by the "cid:" in src_old, so these saved
                    // attributes must be written before src is replaced.
                    src.attr("src_old", src.attr("src"))
                    src.attr("style_old", src.attr("style"))
                    src.attr("style", "height:1px;")
                    src.attr("src", "http://mailapp.example/android_asset/transparent_1x1.png")
                    src.after("<img id=\"inlineloading\" style=\"display:block;\" src=\"http://mailapp.example/android_asset/read/inline_image_loading.gif\">")
                }
                // converted becomes true for any matched attachment, whether it is complete or
                // still loading.
                converted = true
            }
        }
        return converted
    }


    override fun acceptsKey(body: String): Boolean {
        // A plain substring test of each inline attachment's content id against the raw body.
        val attachmentCids: List<String> = getInlineAttachments().map { attachment -> attachment.contentId }
        return if (attachmentCids.isNotEmpty() && attachmentCids.isNotEmpty()) attachmentCids.any { contentId -> body.contains(contentId) } else false
    }

    override fun rejects(document: Document): Boolean {
        // 로딩중인 이미지에 대해서 임시저장 src_old 기반으로 인라인 이미지가 처리되었는지 체크
        val allImages = document.select("img")
        var forceInvalidate = false
        // Only images parked by accepts are revisited here.
        val inlineAttrSrcImages = allImages.filter { src ->
            Logger2.printLog(Log.VERBOSE, label, "[Filter_Inline/${message.mailId}] postFilter 222 src=${src?.attr("src")} src_old=${src?.attr("src_old")}")
            src?.attr("src_old")?.contains("cid:") ?: false
        }
        inlineAttrSrcImages.forEach { element ->
            val srcAttr = element.attr("src_old") ?: ""
            val originalStyle = element.attr("style_old") ?: ""
            val inlineAttachments = getInlineAttachments()
            val srcAttachment = inlineAttachments.filter { attachment ->
                srcAttr.contains("cid:" + attachment.contentId) || srcAttr.contains("cid:http://mailapp.example/internal_cache/" + attachment.relativeDir)
            }
            srcAttachment.forEach { attachment ->
                if (AppUtils.isAttachmentComplete(context, attachment)) {
                    // 첨부 로직
                    val rule = "cid:" + attachment.contentId
                    val newSrcAttr = Pattern.compile(Pattern.quote(rule)).matcher(srcAttr).replaceAll("http://mailapp.example/internal_cache/" + attachment.relativeDir)
                    // The saved style gets the same max-width prefix that accepts adds to images
                    // converted at once.
                    element.attr("style", "max-width:100%;${element.attr("style_old")}")
                    element.removeAttr("src_old")
                    element.removeAttr("style_old")
                    element.attr("src", newSrcAttr)
                    Logger2.printLog(Log.VERBOSE, label, "[Filter_Inline/${message.mailId}] converted src ${element.attr("src")} style=${element.attr("style")}")
                } else {
                    Logger2.printLog(Log.VERBOSE, label, "[Filter_Inline/${message.mailId}] invalid srcAttr=$srcAttr")
                    // 임시저장한 원래 src/style 로 원복
                    element.removeAttr("src_old")
                    element.removeAttr("style_old")
                    // Puts back the original cid reference, replacing the transparent placeholder.
                    element.attr("src", srcAttr)
                    element.attr("style", originalStyle)
                }
                // Set for every matched parked image, whether it was converted or restored.
                forceInvalidate = true
            }
        }
        // Loading gifs are removed only when at least one parked image matched an attachment.
        if (forceInvalidate) {
            // 로딩 아이콘 제거
            document.select("img#inlineloading").remove()
        }
        return forceInvalidate
    }

    override fun getLabel(): String =
            "Filter_Inline"


    /**
     * Returns only this message's inline attachments, from a fresh query on each call.
     */
    fun getInlineAttachments(): ArrayList<Attachment> {
        val attachments = MessageDao.getInstance().getAttachments(context, message)
        return attachments.filterTo(ArrayList()) { attachment -> attachment.isInline }
    }
}
