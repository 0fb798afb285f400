/*
 * Yields the view itself, then, if it is a ViewGroup, its descendants in DescendantViewSequence
 * order.
 */
package app.view

import android.view.View
import android.view.ViewGroup

internal fun SelfAndDescendantsSequence(view: View): Sequence<View> = sequence {

    yield(view)
    if (view is ViewGroup) {
        yieldAll(DescendantViewSequence(view))
    }
}
