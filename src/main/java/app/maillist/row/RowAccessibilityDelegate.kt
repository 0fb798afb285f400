/*
 * Adds two custom accessibility actions to a mail-list row and carries them out by clicking views
 * of the bound holder. The read action clicks the row's item view. The star action clicks the
 * holder's star, and its label reads as unstar or star depending on the starred flag fixed when
 * the delegate was built. Any other action goes to the default handling.
 */
package app.maillist.row

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import net.daum.android.mail.R

class RowAccessibilityDelegate(
    val row: MessageRowHolder,
    val starred: Boolean,
    val holder: MessageRowHolder
) : View.AccessibilityDelegate() {

    override fun onInitializeAccessibilityNodeInfo(
        host: View,
        info: AccessibilityNodeInfo
    ) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        val readLabel: String = row.context.getString(R.string.accessibility_maillist_goto_read)
        val readAction: AccessibilityNodeInfo.AccessibilityAction =
            AccessibilityNodeInfo.AccessibilityAction(R.id.read_action_for_accessibility, readLabel)
        info.addAction(readAction)
        val starRes: Int =
            if (starred) R.string.accessibility_maillist_goto_unstar else R.string.accessibility_maillist_goto_star
        val starLabel: String = row.context.getString(starRes)
        val starAction: AccessibilityNodeInfo.AccessibilityAction =
            AccessibilityNodeInfo.AccessibilityAction(R.id.star_action_for_accessibility, starLabel)
        info.addAction(starAction)
    }

    override fun performAccessibilityAction(
        host: View,
        action: Int,
        args: Bundle?
    ): Boolean {
        // Both custom actions report success as soon as the click is issued, whatever the click
        // itself did.
        when (action) {
            R.id.read_action_for_accessibility -> {
                row.itemView.performClick()
                return true
            }
            R.id.star_action_for_accessibility -> {
                holder.star.performClick()
                return true
            }
            else -> return super.performAccessibilityAction(host, action, args)
        }
    }

}
