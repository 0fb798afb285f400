/*
 * Lazily yields all of root's descendants depth-first, each child before its subtree and that
 * subtree before the next sibling; root itself is excluded.
 */
package app.view

import android.view.View
import android.view.ViewGroup

internal fun DescendantViewSequence(root: ViewGroup): Sequence<View> = sequence {
    repeat(root.childCount) { i ->
        val child = root.getChildAt(i)
        yield(child)
        if (child is ViewGroup) {
            yieldAll(DescendantViewSequence(child))
        }
    }
}
