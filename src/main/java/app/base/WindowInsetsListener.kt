/*
 * Reads the system bar insets each time they are applied to the view, logs them, records the
 * status bar height on the activity and, in one fullscreen case, turns the side and bottom insets
 * into margins.
 */
package app.base

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import app.ui.Logger2
import androidx.core.view.WindowInsetsCompat

internal class WindowInsetsListener(private val activity: BaseAppCompatActivity) : View.OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        val windowInsetsCompat = WindowInsetsCompat.toWindowInsetsCompat(insets)
        val systemWindowInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars())
        val statusBarHeight = systemWindowInsets.top
        val defaultStatusBarHeight = activity.statusBarHeight
        val displayCutout = insets.getDisplayCutout()
        val simpleName = view.javaClass.simpleName
        Logger2.printLog(Log.DEBUG, "BaseAppCompatActivity", "[cutout] setOnApplyWindowInsetsListener statusBar:$statusBarHeight default:$defaultStatusBarHeight cutout:$displayCutout v:$simpleName")
        // A top inset of 0 changes nothing, so earlier cutout and height values are kept.
        if (statusBarHeight > 0) {
            androidx.datastore.preferences.protobuf.CutoutUtils.showCutoutLayer(activity, statusBarHeight)
            activity.screenHeight = statusBarHeight
        }
        // Only bit 0 of fullscreenFlags is tested here; the top inset is never added as a margin,
        // only left, bottom and right.
        if (!androidx.datastore.preferences.protobuf.CutoutUtils.usesLegacySystemUiFlags() && (activity.fullscreenFlags and 1) == 1L) {
            val layoutParams = view.getLayoutParams()
            val marginParams = (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                leftMargin = systemWindowInsets.left
                bottomMargin = systemWindowInsets.bottom
                rightMargin = systemWindowInsets.right
            }
            view.setLayoutParams(marginParams)
        }
        // The view's own inset handling still runs, and its result is what this listener returns.
        return view.onApplyWindowInsets(insets)
    }
}
