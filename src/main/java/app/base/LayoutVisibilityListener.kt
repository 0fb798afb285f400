/*
 * Adjusts the layout when the keyboard appears or disappears, with the kind given at construction
 * choosing the strategy and the type of the extra value. Kind 0 moves a button layout by changing
 * its bottom margin. Any other kind resizes the root RelativeLayout to fit the space the keyboard
 * leaves free.
 */
package app.base

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.content.Context
import android.widget.RelativeLayout
import app.dispatch3.KeyboardListener
import app.ui.DisplayUtils

internal class LayoutVisibilityListener(private val rootView: ViewGroup, private val kind: Int, private val extra: Any?) : KeyboardListener {

    override fun onKeyboardChanged(screenHeight: Int, keyboardHeight: Int, windowRootView: View, keyboardShown: Boolean) {
        when (kind) {
            0 -> {
                val buttonLayout = extra as LinearLayout
                // While the keyboard is shown, the button layout is lifted by keyboardHeight
                // through its bottom margin.
                if (keyboardShown) {
                    (buttonLayout.getLayoutParams() as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, keyboardHeight)
                } else {
                    (buttonLayout.getLayoutParams() as ViewGroup.MarginLayoutParams).setMargins(0, 0, 0, 0)
                }
                // setMargins only changes the existing params object, so a layout pass has to be
                // requested for the new margin to be applied.
                rootView.requestLayout()
            }
            else -> {
                // The context is needed only to turn the 81 dp reserve into pixels.
                val context = extra as Context
                val childLayout = rootView as RelativeLayout
                if (keyboardShown) {
                    // For example, 2000 screenHeight − 800 keyboardHeight − 81 dp (243
                    // px at density 3) gives a height of 957.
                    childLayout.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (screenHeight - keyboardHeight) - DisplayUtils.dpToPxInt(context, 81)))
                } else {
                    // Once the keyboard is hidden, the height goes back to the full screenHeight.
                    childLayout.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight))
                }
            }
        }
    }
}
