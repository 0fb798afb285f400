package app.filter

import xn.h_2

abstract class InlineFromEmlFilter : FilterRule {

    /**
     * Subclasses cannot change rejects or label; rejects is always false.
     */
    final override fun rejects(document: h_2): Boolean {
        return false
    }

    val filterName = "inlineFromEml"

    final override val label: String
        get() = filterName

}
