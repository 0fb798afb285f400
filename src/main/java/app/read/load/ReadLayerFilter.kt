/*
 * Tests whether a ViewGroup is one of three read-screen layers by comparing its id. kind selects
 * the layer, and the companion holds one lazily created shared instance per kind.
 */
package app.read.load

import android.view.ViewGroup

import net.daum.android.mail.R

class ReadLayerFilter(
    private val kind: Int   // 0 = pager, 1 = scroll, 2 = contentLayer
) : (Any?) -> Any? {

    override fun invoke(p: Any?): Any? {
        // A non-null argument that is not a ViewGroup throws ClassCastException.
        val viewGroup = p as ViewGroup?
        return matchesLayer(viewGroup)
    }

    /**
     * A null group always yields false. Any kind other than 0 or 1 checks the content layer.
     */
    fun matchesLayer(viewGroup: ViewGroup?): Boolean = when (kind) {
        0 -> viewGroup?.id == R.id.read_pager  // ReadLayerFilter.pagerFilter
        1 -> viewGroup?.id == R.id.read_scroll  // ReadLayerFilter.scrollFilter
        else -> viewGroup?.id == R.id.read_content_layer  // ReadLayerFilter.contentLayerFilter
    }

    companion object {
        val pagerFilter: ReadLayerFilter by lazy { ReadLayerFilter(0) }
        val scrollFilter: ReadLayerFilter by lazy { ReadLayerFilter(1) }
        val contentLayerFilter: ReadLayerFilter by lazy { ReadLayerFilter(2) }
    }
}
