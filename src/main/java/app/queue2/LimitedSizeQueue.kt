/*
 * Keeps a linked list capped at three elements: each add and addAll override inserts first, then
 * trims by handing the list to a removal policy until it fits.
 */
package app.queue2

import app.ui.Logger2
import app.webview4.ViewIdFilter
import java.util.LinkedList

class LimitedSizeQueue(
    removePolicy: ViewIdFilter
) : LinkedList<Any?>() {
    @JvmField
    val maxSize: Int = 3

    @JvmField
    val removePolicy: (LimitedSizeQueue) -> Any? = removePolicy

    override fun add(index: Int, element: Any?) {
        super.add(index, element)
        trim()
    }

    override fun addAll(elements: Collection<Any?>): Boolean {
        val b = super.addAll(elements)
        trim()
        return b
    }

    override fun add(element: Any?): Boolean {
        val b = super.add(element)
        trim()
        return b
    }

    override fun addAll(index: Int, elements: Collection<Any?>): Boolean {
        val b = super.addAll(index, elements)
        trim()
        return b
    }

    override fun addFirst(element: Any?) {
        super.addFirst(element)
        trim()
    }

    override fun addLast(element: Any?) {
        super.addLast(element)
        trim()
    }

    val isFull: Boolean
        get() = size == maxSize

    /**
     * Each pass calls the policy once and logs the size. A throw from the policy is logged and the
     * loop repeats, so the loop ends only when the policy has cut the size to 3 or less. Adding
     * one element to a list of 3 takes one pass, and adding two takes two passes.
     */
    fun trim() {
        while (size > maxSize) {
            if (isNotEmpty()) {
                try {
                    removePolicy(this)
                } catch (e: Throwable) {
                    Logger2.error("extension", "tryIgnore", e)
                }
            }

            Logger2.verbose(
                "LimitedSizeQueue",
                "[direction] trim to $size"
            )
        }
    }
}
