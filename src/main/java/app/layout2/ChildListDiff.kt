package app.layout2

import app.collection.ObjectVector
import app.modifier.ModifierElement
import app.modifier.ModifierNode

class ChildListDiff(
    val owner: ModifierNodes?,
    var node: ModifierNode,
    var index: Int,
    var oldChildren: ObjectVector<*>,
    var newChildren: ObjectVector<*>,
    var reversed: Boolean
) {
    /**
     * Returns `true` if the old element at `a` and the new element at `b`
     * are considered the same, otherwise `false`.
     */
    fun areItemsEqual(a: Int, b: Int): Boolean {
        // Both positions are relative to index. For example, a = 0 with index = 3 reads
        // oldChildren at 3.
        val aChild = oldChildren.content[a + index] as ModifierElement
        val bChild = newChildren.content[index + b] as ModifierElement
        // A nonzero result means the two elements are equal.
        return androidx.compose.ui.node.b_2.a(
            aChild,
            bChild,
        ) != 0
    }
}
