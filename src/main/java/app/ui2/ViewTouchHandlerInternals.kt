package app.ui2

import android.view.MotionEvent
import android.view.View
import b9.k_2
import com.google.android.material.search.SearchView

/**
 * The kinds of ViewTouchHandler that nothing in the program creates and that only reach decompiled
 * Material internals (SearchView, the dropdown tap tracker), kept unchanged under the same
 * constructor shape. Kind 1 is the last branch.
 */
class ViewTouchHandlerInternals(
    private val target: Any,
    private val kind: Int
) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (kind) {
            0 -> {
                val searchView = target as SearchView
                if (searchView.c()) {
                    searchView.b()
                }
                // Returning false leaves the event to the view's own touch handling.
                return false
            }
            // kind 1
            else -> {
                val tapTracker = target as k_2
                if (event!!.action == MotionEvent.ACTION_UP) {
                    // A touch outside the 300 ms window since the last one resets the flag
                    val diff = System.currentTimeMillis() - tapTracker.o
                    // A negative gap, as after the wall clock is set back, also resets; 1000 ms
                    // then 1250 ms gives 250 and keeps it.
                    if (diff < 0 || diff > 300) {
                        tapTracker.m = false
                    }
                    // u() runs before m and o are updated, so it sees the state left by the
                    // previous touch.
                    tapTracker.u()
                    tapTracker.m = true
                    tapTracker.o = System.currentTimeMillis()
                }
                return false
            }
        }
    }
}
