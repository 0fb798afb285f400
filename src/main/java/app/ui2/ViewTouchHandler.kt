package app.ui2

import android.view.MotionEvent
import android.view.View
import b9.k_2
import com.google.android.material.search.SearchView
import net.daum.android.mail.R
import net.daum.android.mail.write.view.WriteSenderView
import app.view.h1_2
import r3.g_2

/**
 * One listener type serves three cases picked by kind; target must be the type the case casts to,
 * or onTouch throws ClassCastException.
 */
class ViewTouchHandler(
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
            1 -> {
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
            else -> {
                val senderView = target as WriteSenderView
                // Only ACTION_DOWN on the sender button is consumed; the other events go on to the
                // view.
                return if (event!!.actionMasked == MotionEvent.ACTION_DOWN && v!!.id == senderView.senderButton.id) {
                    senderView.openSenderList()
                    // Once the list is open, the click action is announced as closing it
                    h1_2.m(v, g_2.g, senderView.viewContext.getString(R.string.close), null)
                    true
                } else {
                    false
                }
            }
        }
    }
}
