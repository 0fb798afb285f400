/*
 * Measures the single child with the incoming constraints unchanged and reports a layout exactly
 * the child's measured size. Placement goes through a0.x_2, built with 7 and the measured result.
 */
package app.mail.ui2

import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.unit.Constraints

object PlaceLayoutLambda : Function3<MeasureScope, Measurable, Constraints, MeasureResult> {
    override fun invoke(
        scope: MeasureScope,
        measurable: Measurable,
        constraints: Constraints,
    ): MeasureResult {
        val result = measurable.measure(constraints)
        return scope.layout(result.width, result.height, a0.x_2(7, result))
    }
}
