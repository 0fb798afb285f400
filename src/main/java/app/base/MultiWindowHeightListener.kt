/*
 * Shrinks the root view by the keyboard height while the keyboard is shown and sets it back to a
 * fixed height once it is hidden, then passes the event on to the optional delegate.
 */
package app.base

import android.view.View
import kotlin.jvm.internal.Ref
import app.dispatch3.KeyboardListener

internal class MultiWindowHeightListener(private val activity: BaseSyncActivity, private val delegate: KeyboardListener?, private val originalHeight: Ref.ObjectRef<Int?>, private val restoredHeight: Int) : KeyboardListener {

    override fun onKeyboardChanged(screenHeight: Int, keyboardHeight: Int, rootView: View, keyboardShown: Boolean) {
        // In multi-window mode no resizing happens; the delegate alone gets the event.
        if (activity.isInMultiWindowMode()) {
            delegate?.onKeyboardChanged(screenHeight, keyboardHeight, rootView, keyboardShown)
            return
        }
        if (keyboardShown) {
            val layoutParams = rootView.getLayoutParams()
            // A stored original height is used first, with the view's current height as the
            // fallback; for example, 1800 with a 700 px keyboard gives 1100.
            layoutParams.height = (originalHeight.element ?: rootView.getHeight()) - keyboardHeight
            rootView.setLayoutParams(layoutParams)
        } else {
            val layoutParams = rootView.getLayoutParams()
            layoutParams.height = restoredHeight
            rootView.setLayoutParams(layoutParams)
            // Clearing the shared reference makes the next keyboard show measure from the view's
            // height at that moment.
            originalHeight.element = null
        }
        delegate?.onKeyboardChanged(screenHeight, keyboardHeight, rootView, keyboardShown)
    }
}
