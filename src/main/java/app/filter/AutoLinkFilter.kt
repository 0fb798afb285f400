package app.filter

import android.text.TextUtils
import app.ui.Logger2
import org.jsoup.nodes.Document
import org.jsoup.nodes.TextNode

/**
 * Turns plain-text links in the body into anchors: in each text node under body outside an <a>,
 * the first http://, https://, ftp:// or tel:// link (up to a comma, quote or space) is wrapped in
 * <a href>. A link counts only when it holds a dot, or a dash for tel:// (joined from the older read
 * screen's autolink step).
 */
class AutoLinkFilter : FilterRule {

    override fun accepts(document: Document): Boolean {
        var converted = false
        for (element in document.select("body").select("*")) {
            if (element.tagName().equals("a", ignoreCase = true)) continue
            for (textNode in element.textNodes()) {
                val text = textNode.text()
                if (!TextUtils.isEmpty(text)) {
                    try {
                        if (autoLink(textNode, text)) {
                            converted = true
                        }
                    } catch (e: Exception) {
                        Logger2.error("AutoLinkFilter", "autolink", e)
                    }
                }
            }
        }
        return converted
    }

    /** Replaces the node with the text before the link, the anchor and the text after it. */
    private fun autoLink(node: TextNode, content: String): Boolean {
        for (linkString in LINK_PREFIXES) {
            val indexOf = content.indexOf(linkString)
            if (indexOf >= 0) {
                val frontContent = if (indexOf > 0) content.substring(0, indexOf) else ""
                val linkAndAfterContent = content.substring(indexOf)
                var indexOfLinkEnd = linkAndAfterContent.indexOfAny(charArrayOf(',', '"', '\'', ' '))
                if (indexOfLinkEnd == -1) indexOfLinkEnd = linkAndAfterContent.length
                if (indexOfLinkEnd > 0) {
                    val originalHref = linkAndAfterContent.substring(0, indexOfLinkEnd)
                    val afterContent = if (linkAndAfterContent.length <= indexOfLinkEnd) "" else linkAndAfterContent.substring(indexOfLinkEnd)
                    if ((linkString.startsWith("tel://") && originalHref.contains("-")) || originalHref.contains(".")) {
                        if (!TextUtils.isEmpty(frontContent)) {
                            node.before(TextUtils.htmlEncode(frontContent))
                        }
                        node.before("<a href=\"${TextUtils.htmlEncode(originalHref)}\">${TextUtils.htmlEncode(originalHref)}</a>")
                        if (!TextUtils.isEmpty(afterContent)) {
                            node.before(TextUtils.htmlEncode(afterContent))
                        }
                        node.remove()
                        return true
                    }
                }
            }
        }
        return false
    }

    override fun acceptsKey(body: String): Boolean {
        return LINK_PREFIXES.any { body.contains(it) }
    }

    override fun rejects(document: Document): Boolean {
        return false
    }

    override fun getLabel(): String =
            "Filter_" + AutoLinkFilter::class.java.simpleName

    companion object {
        private val LINK_PREFIXES = arrayOf("http://", "https://", "ftp://", "tel://")
    }
}
