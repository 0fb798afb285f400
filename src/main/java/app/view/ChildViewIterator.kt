/*
 * Walks a ViewGroup's direct children by index, rereading childCount on each hasNext so removals
 * are seen.
 */
package app.view

import android.view.View
import android.view.ViewGroup

class ChildViewIterator(private val group: ViewGroup) : MutableIterator<View> {

    private var index = 0

    override fun hasNext(): Boolean = index < group.childCount

    override fun next(): View {

        val child: View? = group.getChildAt(index++)

        return child ?: throw IndexOutOfBoundsException()
    }

    override fun remove() {
        // Decrementing first removes the child next last returned and keeps the following child
        // from being skipped.
        group.removeViewAt(--index)
    }
}
