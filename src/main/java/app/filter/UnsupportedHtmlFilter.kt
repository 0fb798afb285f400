/*
 * Strips the attribute values listed in attributeRules. For each (tag, attribute, value) triple,
 * accepts removes the attribute from every matching element whose value is exactly that value, and
 * reports whether anything was removed. acceptsKey looks for the literal attr="value" text.
 */
package app.filter

import android.util.Log
import app.ui.Logger2
import org.jsoup.nodes.Document

class UnsupportedHtmlFilter : FilterRule {

    /**
     * Both accepts and acceptsKey read this array, so adding a Triple here covers both checks.
     */
    val attributeRules = arrayOf(
        Triple("img", "crossorigin", "anonymous"),
        Triple("source", "srcset", "data:")
    )

    override fun accepts(document: Document): Boolean {
        var converted = false
        attributeRules.forEach { (tag, attr, value) ->
            document.select(tag).toList().filter { element ->
                element.hasAttr(attr) && element.attr(attr) == value
            }.forEach { element ->
                Logger2.printLog(Log.VERBOSE, label, "[Filter_UnSupportedHtml] remove attr $attr=$value element:${element.outerHtml()}")
                element.removeAttr(attr)
                converted = true
            }
        }
        return converted
    }

    override fun acceptsKey(body: String): Boolean {
        return attributeRules.any { (_, attr, value) ->
            body.contains("$attr=\"$value\"") // <img crossorigin="anonymous" src= ... 를 가정
        }
    }

    override fun rejects(document: Document): Boolean {
        return false
    }

    override fun getLabel(): String =
            "Filter_UnSupportedHtml"
}
