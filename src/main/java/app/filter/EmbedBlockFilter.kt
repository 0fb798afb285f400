package app.filter

import org.jsoup.nodes.Document

/**
 * Blocks embedded objects: each embed / x-embed element is replaced by a linked placeholder image
 * (joined from the older read screen's body processing).
 */
class EmbedBlockFilter : FilterRule {

    override fun accepts(document: Document): Boolean {
        var converted = false
        document.select("embed,x-embed").toList().forEach { embed ->
            if (embed.tagName().equals("embed", ignoreCase = true) || embed.tagName().equals("x-embed", ignoreCase = true)) {
                embed.before("<a href=\"mailapp://openEmbed\"><img src=\"https://img.example/mimg/16mail/alert_contents.png\"></a>")
                embed.remove()
                converted = true
            }
        }
        return converted
    }

    // The substring test matches only "embed" and "EMBED"; the selector covers both tags.
    override fun acceptsKey(body: String): Boolean {
        return body.contains("embed") || body.contains("EMBED")
    }

    override fun rejects(document: Document): Boolean {
        return false
    }

    override fun getLabel(): String =
            "Filter_EmbedBlock"
}
