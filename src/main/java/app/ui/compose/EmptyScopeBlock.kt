/*
 * Provides a layout-scope block that does nothing, shared through the single EMPTY instance.
 */
package app.ui.compose

import layout.LayoutScope

// 空的放置块
class EmptyScopeBlock : (LayoutScope) -> Unit {
    override fun invoke(scope: LayoutScope) {
        // NO-OP EMPTY
    }

    companion object {
        @JvmField
        val EMPTY = EmptyScopeBlock()
    }
}
