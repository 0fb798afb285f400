/*
 * Renames maximum-scale to "scale=" inside viewport meta content. For example,
 * "width=device-width, maximum-scale=1" becomes "width=device-width, scale=1". The meta name is
 * compared ignoring case, and acceptsKey checks the raw body for "maximum-scale=".
 */
package app.filter

import org.jsoup.nodes.Document

class ViewportScaleFilter : FilterRule {

    override fun accepts(document: Document): Boolean {
        var converted = false
        document.select("meta").toList().filter { meta -> meta.attr("name").equals("viewport", ignoreCase = true) }.forEach { viewport ->
            val content = viewport.attr("content")
            viewport.attr("content", content.replace("maximum-scale=", "scale="))
            // Set for every viewport tag found, even one whose content has no maximum-scale.
            converted = true
        }
        return converted
    }

    override fun acceptsKey(body: String): Boolean {
        return body.contains("maximum-scale=")
    }

    override fun rejects(document: Document): Boolean {
        return false
    }

    override fun getLabel(): String =
            "Filter_JiraScale"
}
