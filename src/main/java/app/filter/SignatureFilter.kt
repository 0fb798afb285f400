/*
 * Stops signature blocks from wrapping. A div with id txc-signature_yoga gets white-space:nowrap,
 * and a div with class gmail_signature also gets width:100vw. acceptsKey checks for both names as
 * substrings of the raw body.
 */
package app.filter

import org.jsoup.nodes.Document

class SignatureFilter : FilterRule {
    override fun accepts(document: Document): Boolean {
        var converted = false
        document.select("div#txc-signature_yoga").forEach { span ->
            span.attr("style", "white-space:nowrap")
            converted = true
        }
        document.select("div.gmail_signature").forEach { span ->
            span.attr("style", "white-space:nowrap;width:100vw;")
            converted = true
        }
        return converted
    }

    override fun acceptsKey(body: String): Boolean {
        return body.contains("txc-signature_yoga") || body.contains("gmail_signature")
    }

    override fun rejects(document: Document): Boolean {
        return false
    }

    override fun getLabel(): String =
            "Filter_SignatureFilter"

}
