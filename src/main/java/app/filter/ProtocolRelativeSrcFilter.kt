package app.filter

import org.jsoup.nodes.Document

class ProtocolRelativeSrcFilter : FilterRule {
    override fun accepts(document: Document): Boolean {
        val images = document.select("img")
        var converted = false
        for (i in images) {
            val srcAttr = i.attr("src")
            if (srcAttr.startsWith("//")) {
                i.attr("src", "https:" + i.attr("src"))
                converted = true
            }
        }
        return converted
    }

    override fun acceptsKey(body: String): Boolean {
        return body.contains("src=\"//")
    }

    override fun rejects(document: Document): Boolean {
        return false
    }

    /**
     * The label is built from the class's simple name and yields
     * "Filter_ProtocolRelativeSrcFilter".
     */
    override fun getLabel(): String =
            "Filter_" + ProtocolRelativeSrcFilter::class.java.simpleName
}
