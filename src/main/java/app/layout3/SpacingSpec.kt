/*
 * Holds a spacing kind plus static helpers for spacing input and slot anchors. The constructors
 * set kind to 0, to the given value, or to a value filtered against the supported set. By default,
 * applyOffset shifts the sink horizontally by aux3 and ignores pos and bounds.
 */
package app.layout3

import app.mail.sync3.Anchor
import app.mail.sync3.PagingState
import app.mail.sync3.ScopeUpdateScope
import app.mail.sync3.SlotTable
import spacing.SpacingInput
import spacing.SpacingInputValid

open class SpacingSpec {
    var kind: Int = 0

    constructor() {}

    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * type is not used. Example: kind 5 or 29 is kept, while 1, 28 or 30 becomes 2.
     */
    constructor(kind: Int, type: Int) {
        // Kinds outside the supported set fall back to 2
        when (kind) {
            in 3..27, 29 -> this.kind = kind
            else -> this.kind = 2
        }
    }

    open fun isSpacer(): Boolean = this is SpacerSpec

    open fun applyOffset(aux3: Float, pos: Float, bounds: Float, sink: DrawTarget) {
        sink.offset(aux3, 0f)
    }

    companion object {
        @JvmStatic
        fun checkInput(input: SpacingInput) {
            if (input !is SpacingInputValid) throw NoWhenBranchMatchedException()
        }

        @JvmStatic
        fun reassignAnchors(slots: SlotTable, anchors: List<Anchor>, newOwner: PagingState) {
            // Anchors whose slot value is not a ScopeUpdateScope are skipped without error.
            anchors.forEach { anchor ->
                (slots.valueAt(slots.indexOf(anchor), 0) as? ScopeUpdateScope)?.let { scope ->
                    scope.owner = newOwner
                }
            }
        }

    }
}
