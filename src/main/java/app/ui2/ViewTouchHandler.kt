package app.ui2

import android.view.MotionEvent
import android.view.View
import net.daum.android.mail.R
import net.daum.android.mail.write.view.WriteSenderView
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat

/**
 * One listener type serves the cases picked by kind; target must be the type the case casts to,
 * or onTouch throws ClassCastException.
 */
class ViewTouchHandler(
    private val target: Any,
    private val kind: Int
) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (kind) {
            else -> {
                val senderView = target as WriteSenderView
                // Only ACTION_DOWN on the open sender list layer is consumed: it closes the list.
                // The other events go on to the view.
                return if (event!!.actionMasked == MotionEvent.ACTION_DOWN && v!!.id == senderView.senderChangeScrollView.id) {
                    senderView.hideSenderList()
                    // The layer's click action is announced as closing the list
                    ViewCompat.replaceAccessibilityAction(v, AccessibilityActionCompat.ACTION_CLICK, senderView.activity.getString(R.string.close), null)
                    true
                } else {
                    false
                }
            }
        }
    }
}
