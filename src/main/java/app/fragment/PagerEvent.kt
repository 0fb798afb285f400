/*
 * Reusable function objects that apply one fixed callback to a target, so they can be passed
 * straight to loops such as forEachPage and dispatchRestart. The companion holds the four shared
 * instances for kinds 0 to 3, and any other kind falls to the else branch like kind 3.
 */
package app.fragment

import android.app.Activity
import app.base.BaseActivity
import net.daum.android.mail.sidemenu.view.FolderMenuListView

// Shared callbacks for the fragment's views; [kind] selects which one runs.
class PagerEvent(val kind: Int) : (Any?) -> Any?
{
    companion object {
        val activityTab = PagerEvent(0)
        val folderMenu = PagerEvent(1)
        val pageSelected = PagerEvent(2)
        val pageUnselected = PagerEvent(3)
    }

    override fun invoke(target: Any?): Any? {
        when (kind) {
            0 -> {
                // Kind 0 returns the BaseActivity's state, or null for any other Activity; a
                // target that is not an Activity throws ClassCastException.
                val activity = target as Activity
                return (activity as? BaseActivity)?.state
            }
            1 -> {
                // Kind 1 expects the target to be a FolderMenuListView and calls its onRestart.
                val listener = target as FolderListener
                (listener as FolderMenuListView).onRestart()
                return Unit
            }
            2 -> {
                (target as PageScrollListener).onPageReset()
                return Unit
            }
            else -> {
                (target as PageScrollListener).onPageSelected()
                return Unit
            }
        }
    }
}
