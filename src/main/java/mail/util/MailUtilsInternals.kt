/*
 * Keeps three separate routines with no shared state: a constructor that checks an end index and
 * feeds text to a word BreakIterator, a pair of methods that sync a card's elevation flags and
 * then recompute its padding, and a companion routine that unlinks one entry from a linked map
 * held in a shared state and retries until the state accepts the new value. The padding pair works
 * in order, since setMaxElevation always finishes by calling updatePadding.
 */
package mail.util

import androidx.cardview.widget.CardView
import java.text.BreakIterator
import java.util.Locale
import kotlin.math.ceil

/**
 * Decompiled library internals that stood in MailUtils and that nothing in the program calls
 * (a BreakIterator word window, the CardView shadow padding, a persistent-map state removal),
 * moved here unchanged.
 */
class MailUtilsInternals {

    constructor(charSequence: CharSequence, end: Int, locale: Locale?) {
        require(0 <= charSequence.length) { "input start index is outside the CharSequence" }
        // An end outside 0..length throws IllegalArgumentException before the word iterator is
        // made.
        require(end >= 0 && end <= charSequence.length) { "input end index is outside the CharSequence" }
        val wordInstance = BreakIterator.getWordInstance(locale)
        maxOf(0, -50)
        minOf(charSequence.length, end + 50)
        wordInstance.setText(w1.c_2(charSequence, end))
    }

    fun setMaxElevation(delegate: jo.f_2, elevation: Float) {
        val background = delegate.c as t.a_2
        val useCompatPadding = (delegate.d as CardView).useCompatPadding
        val preventCornerOverlap = (delegate.d as CardView).preventCornerOverlap
        // The background fields are rewritten and invalidated only when the elevation or either
        // CardView flag differs, so repeating a call with the same values only redoes the padding.
        if (elevation != background.e || background.f != useCompatPadding || background.g != preventCornerOverlap) {
            background.e = elevation
            background.f = useCompatPadding
            background.g = preventCornerOverlap
            background.b(null)
            background.invalidateSelf()
        }
        updatePadding(delegate)
    }

    fun updatePadding(delegate: jo.f_2) {
        // Without compat padding all four values are 0 and no background field is read.
        if (!(delegate.d as CardView).useCompatPadding) {
            delegate.q(0, 0, 0, 0)
            return
        }
        val background = delegate.c as t.a_2
        val elevation = background.e
        val radius = background.a
        // Each side is rounded up to a whole pixel, so 2.3 becomes 3; the horizontal value goes
        // first and third, the vertical second and fourth.
        val horizontal = ceil(t.b_2.a(elevation, radius, (delegate.d as CardView).preventCornerOverlap).toDouble()).toInt()
        val vertical = ceil(t.b_2.b(elevation, radius, (delegate.d as CardView).preventCornerOverlap).toDouble()).toInt()
        delegate.q(horizontal, vertical, horizontal, vertical)
    }

    companion object {
        /** 스테이트에서 하나를 삭제한다 */
        @JvmStatic
        fun removeFromState(info: kb.c_2?) {
            // A retry loop: an absent info leaves newState as the read value and the loop ends;
            // otherwise a new state is built and the loop repeats while the state has moved on and
            // l refuses it.
            do {
                val stateFlow = k0.w2_2.u
                val value = stateFlow.value
                @Suppress("UNCHECKED_CAST")
                var newState = value as p0.b_2<kb.c_2?>
                var map = newState.d
                val links = map[info]
                if (links != null) {
                    val hash = info?.hashCode() ?: 0
                    val node = map.b
                    val newNode = node.v(info, hash, 0)
                    if (node !== newNode) {
                        @Suppress("UNCHECKED_CAST")
                        map = if (newNode == null) {
                            o0.c_2.d as o0.c_2<kb.c_2?, p0.a_2>
                        } else {
                            o0.c_2(newNode, map.size - 1)
                        }
                    }
                    val endOfChain = q0.b_2.a
                    val previous = links.a
                    val next = links.b
                    // The neighbours point past the removed entry: removing B from A, B, C makes
                    // A's next C and C's previous A.
                    if (previous !== endOfChain) {
                        val previousLinks = map[previous as kb.c_2?]!!
                        map = map.b(previous, p0.a_2(previousLinks.a, next))
                    }
                    if (next !== endOfChain) {
                        val nextLinks = map[next as kb.c_2?]!!
                        map = map.b(next, p0.a_2(previous, nextLinks.b))
                    }
                    // A removed first entry makes its next the new first, and a removed last entry
                    // makes its previous the new last, so removing A from A, B, C leaves first B
                    // and last C.
                    val first = if (previous !== endOfChain) newState.b else next
                    val last = if (next !== endOfChain) newState.c else previous
                    newState = p0.b_2(first, last, map)
                }
            } while (value !== newState && !stateFlow.l(value, newState))
        }
    }
}
