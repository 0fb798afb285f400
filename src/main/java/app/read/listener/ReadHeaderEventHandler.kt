/*
 * Updates the read header from ReadEvents by ordinal. Ordinal 1 binds the header, 3 updates the
 * star, 4 updates the reminder icon and 5 updates both. Other ordinals are only logged.
 * Constructor type 0 instead returns whether the fragment is added.
 */
package app.read.listener

import android.util.Log
import app.read2.ReadEvent
import app.ui.Logger2
import net.daum.android.mail.read.view.ReadHeaderView

class ReadHeaderEventHandler(private val headerView: ReadHeaderView, private val type: Int) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        return when (type) {
            0 -> headerView.fragment.isAdded
            else -> {
                // For any nonzero type, p1 must be a ReadEvent, or the cast throws.
                val event = p1 as ReadEvent
                Logger2.printLog(Log.VERBOSE, "ReadHeaderView", "[read|header] ${headerView.fragment.logPrefix} event ${event.type}")
                // branches follow the event type ordinals
                when (event.type.ordinal) {
                    1 -> {
                        headerView.bindHeader()
                    }
                    3 -> {
                        headerView.updateStar()
                    }
                    4 -> {
                        headerView.updateReminderIcon()
                    }
                    5 -> {
                        headerView.updateStar()
                        headerView.updateReminderIcon()
                    }
                    else -> {
                        Logger2.printLog(Log.VERBOSE, "ReadHeaderView", "[read|header] ${headerView.fragment.logPrefix} event ${event.type} is ignored")
                    }
                }
                Unit
            }
        }
    }
}
