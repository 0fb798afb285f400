package app.window

import android.graphics.Insets
import android.graphics.Rect

/** The window's bounds and its cutout, navigation-bar and system-bar insets. */
data class WindowInsetsInfo(
    val bounds: Rect,
    val displayCutoutInsets: Insets,
    val navigationBarInsets: Insets,
    val systemBarsInsets: Insets
)
