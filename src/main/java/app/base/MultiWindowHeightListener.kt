package app.base

import android.view.View
import kotlin.jvm.internal.Ref
import app.dispatch3.KeyboardListener

internal class MultiWindowHeightListener(private val activity: BaseSyncActivity, private val delegate: KeyboardListener?, private val originalHeight: Ref.ObjectRef<Int?>, private val restoredHeight: Int) : KeyboardListener {

    override fun onKeyboardChanged(viewportHeight: Int, visibleRegionTop: Int, windowHeight: View, inputMethodActive: Boolean) {
        // In multi-window mode the height is never adjusted, and only the delegate is notified.
        if (activity.isInMultiWindowMode()) {
            delegate?.onKeyboardChanged(viewportHeight, visibleRegionTop, windowHeight, inputMethodActive)
            return
        }
        if (inputMethodActive) {
            val layoutParams = windowHeight.getLayoutParams()
            // A saved height takes priority over the measured one. For example, 1800 − 600 gives
            // 1200.
            layoutParams.height = (originalHeight.element ?: windowHeight.getHeight()) - visibleRegionTop
            windowHeight.setLayoutParams(layoutParams)
        } else {
            val layoutParams = windowHeight.getLayoutParams()
            layoutParams.height = restoredHeight
            windowHeight.setLayoutParams(layoutParams)
            // Once the saved height is cleared, the next keyboard show falls back to the measured
            // height.
            originalHeight.element = null
        }
        delegate?.onKeyboardChanged(viewportHeight, visibleRegionTop, windowHeight, inputMethodActive)
    }
}
