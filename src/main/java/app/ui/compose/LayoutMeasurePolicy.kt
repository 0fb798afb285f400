/*
 * Measures to a width and height read from the constraints alone, ignoring every measurable and
 * placing nothing, through the shared empty block.
 */
package app.ui.compose

import constraints.SizeConstraints
import layout.MeasurePolicy
import layout.MeasureResult
import layout.MeasureScope

object LayoutMeasurePolicy : MeasurePolicy {
    // 空的放置块
    val emptyBlock: EmptyScopeBlock = EmptyScopeBlock.EMPTY

    override fun MeasureScope.measure(
        measurables: List<*>,
        constraints: Long,
    ): MeasureResult = layout(
        SizeConstraints.width(constraints),
        SizeConstraints.height(constraints),
        emptyBlock,
    )
}
