package net.daum.android.mail.viewer.image

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.github.chrisbanes.photoview.OnPhotoTapListener

/**
 * Tap on a photo of the image viewer: toggles between the screen with its header and the black
 * full-screen view (header hidden, light status bar icons), as the older viewer did.
 */
class ImageTapListener(private val activity: ImageViewerActivity) : OnPhotoTapListener {

    override fun onPhotoTap(view: ImageView, x: Float, y: Float) {
        val header = activity.headerLayer ?: return
        if (header.visibility == View.VISIBLE) {
            header.visibility = View.GONE
            activity.imageViewerLayer?.setBackgroundColor(Color.BLACK)
            activity.updateStatusBarMode(true)
        } else {
            header.visibility = View.VISIBLE
            activity.imageViewerLayer?.setBackgroundColor(Color.WHITE)
            activity.updateStatusBarMode(false)
        }
        // The status bar follows the full-screen state (preferredStatusBarColor reads isFullScreenTheme).
        activity.window.statusBarColor = activity.preferredStatusBarColor
    }
}
