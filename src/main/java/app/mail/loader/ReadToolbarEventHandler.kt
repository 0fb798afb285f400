/*
 * Adapts ReadEvent callbacks for a ReadToolbar. Mode 0 maps every event to the fragment's read
 * listener readInfo; any other mode logs the event and may refresh the toolbar.
 */
package app.mail.loader

import android.util.Log
import app.read2.ReadEvent
import app.ui.Logger2
import net.daum.android.mail.read.module.ReadToolbar

class ReadToolbarEventHandler(
    private val toolbar: ReadToolbar,
    private val mode: Int
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (mode) {
            0 -> {
                // The cast only checks the type, and a non-ReadEvent throws ClassCastException.
                p1 as ReadEvent
                return toolbar.fragment.findReadListener().readInfo
            }

            else -> {
                p1 as ReadEvent
                Logger2.printLog(
                    Log.VERBOSE,
                    "ReadHeaderView",
                    "[read|toolbar] " + toolbar.fragment.logPrefix + " event " + p1.type
                )
                val ordinal = p1.type.ordinal
                // Only event types with ordinal 0, 2 or 5 refresh the toolbar, though every event
                // is logged.
                if (ordinal == 0 || ordinal == 2 || ordinal == 5) {
                    toolbar.updateToolbar()
                }
                return Unit
            }
        }
    }
}
