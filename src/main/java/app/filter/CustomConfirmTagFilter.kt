/*
 * Removes tiny or hidden tracking-style images from a parsed mail body and records their URLs. An
 * img becomes a candidate when its inline style contains "display:none", or when its width and
 * height attributes both parse to 2 or less. A candidate is removed only if its src is non-empty,
 * starts with "http" and is not a sent-notification URL according to SentNotiChecker. Each removed
 * src is appended to the list given to the constructor.
 */
package app.filter

import android.util.Log
import app.mail.loader.SentNotiChecker
import app.ui.Logger2
import app.ui.model.NotModifiedException
import org.jsoup.nodes.Document

class CustomConfirmTagFilter(val customConfirmLinkList: MutableList<String>) : FilterRule {
    init {
        // The caller's list is emptied at construction, so it holds only sources removed by this
        // instance.
        customConfirmLinkList.clear()
    }

    override fun acceptsKey(body: String): Boolean {
        return true
    }

    // display:none 이거나 width/height 가 2 이하인 img 중 http 로 시작하는 src 를 가진 태그를 제거
    override fun accepts(document: Document): Boolean {
        val tagList = document.select("img").toList().filter { element ->
            // check if style is hide
            if (element.hasAttr("style")) {
                val style = element.attr("style")
                // This is a literal match, so "display: none" written with a space is not caught.
                val isNeedToRemove = style.contains("display:none")
                if (isNeedToRemove) Logger2.printLog(Log.VERBOSE, label, "[Filter_CustomConfirmTagRemove] style=" + element.attr("style"))
                if (isNeedToRemove) {
                    return@filter true
                }
            }

            // check width, height
            if (!element.hasAttr("width") || !element.hasAttr("height")) return@filter false
            // Removing "px" turns "2px" into "2". A value like "50%" still fails to parse and ends
            // up in the catch below.
            val width = element.attr("width").replace("px", "").replace("/", "")
            val height = element.attr("height").replace("px", "").replace("/", "")
            if (width == "auto" || height == "auto" || width.isEmpty() || height.isEmpty()) return@filter false
            val isSmall: Boolean? = try {
                // For example, width "1.5" parses to 1.5 and height "2" to 2.0. Both are at most
                // 2, so the image becomes a candidate.
                val widthValue = if (width.contains(".")) width.toFloat() else width.toInt().toFloat()
                // height 는 width 가 조건을 만족할 때만 계산
                widthValue <= 2f && (if (height.contains(".")) height.toFloat() else height.toInt().toFloat()) <= 2f
            } catch (e: Throwable) {
                if (e is NotModifiedException) {
                    Logger2.printLog(Log.WARN, "extension", "tryOrNull " + e.localizedMessage)
                } else {
                    Logger2.error("extension", "tryOrNull", e)
                }
                null
            }
            // A parse failure yields null, which counts as not small.
            isSmall == true
        }

        tagList.forEach { // delete target
            val src = it.attr("src")
            if (src.isNotEmpty() && !SentNotiChecker.isSentNoti(src) && src.startsWith("http")) {
                Logger2.printLog(Log.VERBOSE, label, "[Filter_CustomConfirmTagRemove] remove dom src:$src")
                customConfirmLinkList.add(src)
                it.remove()
            }
        }
        // Returns true whenever there were candidates, even if the src check kept every one of
        // them.
        return tagList.isNotEmpty()
    }

    override fun rejects(document: Document): Boolean {
        return false
    }

    override fun getLabel(): String =
            "Filter_CustomConfirmTagRemove"

}
