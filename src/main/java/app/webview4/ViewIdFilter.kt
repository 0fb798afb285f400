/*
 * One function object serves two roles, chosen by kind. Kind 0 removes the first element of a
 * LinkedList it is given. Kinds 1 and 2 test whether a ViewGroup has the read scroll or read
 * content layer id, and any other kind uses the content layer test.
 */
package app.webview4

import android.view.ViewGroup
import java.util.LinkedList
import net.daum.android.mail.R

class ViewIdFilter(private val kind: Int) : (Any?) -> Any? {
    fun matches(candidate: ViewGroup?): Boolean = when (kind) {
        // A null candidate never matches, because its id compares as null.
        1 -> candidate?.id == R.id.read_scroll
        2 -> candidate?.id == R.id.read_content_layer
        else -> candidate?.id == R.id.read_content_layer
    }

    override fun invoke(p1: Any?): Any = when (kind) {
        // Drops the oldest entry of the queue it is handed
        0 -> {
            (p1 as LinkedList<*>).removeFirst()
            // Returns Unit so that the invoke result is never null.
            Unit
        }
        1 -> matches(p1 as ViewGroup?)
        2 -> matches(p1 as ViewGroup?)
        else -> matches(p1 as ViewGroup?)
    }

    companion object {
        val REMOVE_FIRST: ViewIdFilter = ViewIdFilter(0)

        val READ_SCROLL: ViewIdFilter = ViewIdFilter(1)

        val READ_CONTENT_LAYER: ViewIdFilter = ViewIdFilter(2)
    }
}
