/*
 * Rewrites every `cid:` image source in an HTML document to a URL under internal_cache/attach_tmp
 * named by the content id, the same name EmlRenderer uses for files in attachTmpDir, and prepends
 * a max-width style so the image fits the width.
 */
package app.eml

import android.util.Log
import app.filter.InlineFromEmlFilter
import app.ui.Logger2
import org.jsoup.nodes.Document

class CidImageRewriter(val owner: EmlViewerPresenter) : InlineFromEmlFilter() {
    override fun accepts(document: Document): Boolean {
        var replaced = false
        for (img in document.select("img").iterator()) {
            val src = img.attr("src")
            if (src.startsWith("cid:")) {
                val cid = src.substring(4)
                Logger2.printLog(Log.VERBOSE, filterName, "html contentId:$cid")

                img.attr("src", "http://viewer.example/internal_cache/attach_tmp/" + cid)

                val oldStyle = img.attr("style") ?: ""
                img.attr("style", "max-width:100%;" + oldStyle)
                replaced = true
            }
        }
        return replaced
    }

    /**
     * The filter applies only when the presenter's source has at least one inline attachment; the
     * body text is not examined.
     */
    override fun acceptsKey(body: String): Boolean =
            owner.source.attachments.any { it.isInline }
}
