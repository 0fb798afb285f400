/*
 * Places one placeable in a scope in one of three ways chosen by kind; the two-argument
 * constructor picks kind 2, which offsets by (size - c) / 2, so 100 and 60 give 20.
 */
package app.callbacks2

import kotlin.jvm.internal.Lambda

// One class serves three placement blocks; kind picks which one runs.
class PlacementLambda(val size: Int, val kind: Int, val placeable: n1.o0_2) : Lambda<Any?>(1), (Any?) -> Any? {

    constructor(size: Int, placeable: n1.o0_2) : this(size, 2, placeable)

    fun place(scope: n1.n0_2) {
        when (kind) {
            0 -> {
                // Kind 0 starts at minus half of size and shifts by half the gap between b and
                // G(): size 40, b 50, G() 46 gives -20 - 2 = -22.
                val offset = -size / 2
                n1.n0_2.g(
                    scope,
                    placeable,
                    offset - (placeable.b - placeable.G()) / 2,
                    offset - (placeable.c - placeable.F()) / 2,
                    null,
                    12,
                )
            }
            1 -> {
                val offset = size / 2
                n1.n0_2.b(scope, placeable, offset, offset)
            }
            else -> n1.n0_2.e(scope, placeable, 0, (size - placeable.c) / 2)
        }
    }

    override fun invoke(input: Any?): Any? {
        place(input as n1.n0_2)
        return Unit
    }
}
