/*
 * Drives the read screen's tooltip from read events, while type 0 instead reports whether the
 * fragment is added. On ordinals 5 and 7, if the fragment is the current page, it calls
 * showTooltip with 500 and sets state 3; otherwise it dismisses the tooltip. Ordinal 16 stores the
 * reminder tooltip preference as true and then dismisses the tooltip.
 */
package app.read.listener

import android.util.Log
import app.preference.PreferenceUtils
import app.read2.ReadEvent
import app.ui.Logger2
import net.daum.android.mail.read.view.TooltipView

class TooltipEventHandler(private val view: TooltipView, private val type: Int) : (Any?) -> Any? {

  override fun invoke(event: Any?): Any? {

    return when (type) {
      0 -> {
        view.fragment.isAdded
      }
      else -> {
        event as ReadEvent

        // Events are told apart by the ordinal of their type
        when (event.type.ordinal) {

          5, 7 -> {

            Logger2.printLog(
              Log.VERBOSE,
              "TooltipView",
              "[read|tooltip] ${view.fragment.logPrefix} event ${event.type} active ${view.fragment.isCurrentPage()}")
            if (view.fragment.isCurrentPage()) {
              view.showTooltip(500L)
              view.tooltipState = 3
            } else {
              view.dismissTooltip()
            }
          }
          16 -> {

            Logger2.printLog(Log.VERBOSE, "TooltipView", "[read|tooltip] ${view.fragment.logPrefix} event ${event.type}")
            // The preference is written before the dismiss call, so it is stored even if
            // dismissing throws.
            PreferenceUtils.putBoolean(view.baseActivity, "guideLayerReminderTooltip", true)
            view.dismissTooltip()
          }
        }

        Unit
      }
    }
  }
}
