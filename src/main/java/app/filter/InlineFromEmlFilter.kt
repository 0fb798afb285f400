/*
 * Base for filters that share the fixed label "inlineFromEml", with rejects sealed to return
 * false.
 */
package app.filter

import org.jsoup.nodes.Document

abstract class InlineFromEmlFilter : FilterRule {

    final override fun rejects(document: Document): Boolean {
        return false
    }

    val filterName = "inlineFromEml"

    final override fun getLabel(): String =
            filterName

}
