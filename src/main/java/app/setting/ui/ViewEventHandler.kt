/*
 * Reacts to soft keyboard changes for one of two targets chosen by kind. For kind 0, a
 * SignActivity, it posts an ActionRunnable to the scroll view 200 ms after the keyboard shows.
 * Otherwise, the WriteContentView hides its sticker view when the visible frame ends more than 400
 * px above the root view's height.
 */
package app.setting.ui

import android.graphics.Rect
import android.view.View
import app.dispatch3.KeyboardListener
import app.runnable.ActionRunnable
import net.daum.android.mail.legacy.setting.activity.SignActivity
import net.daum.android.mail.write.view.WriteContentView

class ViewEventHandler(
    val target: Any,
    val kind: Int,
) : KeyboardListener {
    override fun onKeyboardChanged(screenHeight: Int, keyboardHeight: Int, rootView: View?, visible: Boolean) {
        when (kind) {
            0 -> {
                val activity = target as SignActivity
                if (visible) {
                    activity.scrollView.postDelayed(ActionRunnable(activity, keyboardHeight, 2), 200L)
                } else {
                    SignActivity.DEFAULT_MODE
                    activity.javaClass
                }
            }
            else -> {
                val view = target as WriteContentView
                val rect = Rect()
                view.wrapLayout.getWindowVisibleDisplayFrame(rect)
                // Example: a root height of 2000 and a visible bottom of 1500 give 500, so the
                // stickers hide; a bottom of 1700 gives 300, and nothing happens.
                if (view.wrapLayout.rootView.height - rect.bottom > 400) {
                    view.hideStickerView()
                }
            }
        }
    }
}
