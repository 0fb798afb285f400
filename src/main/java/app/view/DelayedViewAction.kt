/*
 * Runs one view change chosen by the action code when posted: show the soft keyboard, request
 * layout, call g0_2.b, hide or show the view, send an accessibility event, or clear the
 * setting_click_is_block tag.
 */
package app.view

import android.view.View
import android.view.inputmethod.InputMethodManager
import app.errors.SettingListAdapter
import com.google.android.material.bottomappbar.BottomAppBar
import net.daum.android.mail.R

internal class DelayedViewAction(private val action: Int, private val view: View) : Runnable {

    override fun run() {

        when (action) {

            0 -> {

                val inputMethodManager =
                    view.context.getSystemService("input_method") as InputMethodManager
                inputMethodManager.showSoftInput(view, 0)
            }

            1 -> {

                val instance = BottomAppBar.F0
                view.requestLayout()
            }

            2 -> {

                com.kakao.adfit.n.g0_2.b(view)
            }

            3 -> {

                // 8 is View.GONE; below, 0 is View.VISIBLE.
                view.visibility = 8
            }

            4 -> {

                view.visibility = 0
            }

            5 -> {

                // 8 is AccessibilityEvent.TYPE_VIEW_FOCUSED.
                view.sendAccessibilityEvent(8)
            }

            else -> {

                SettingListAdapter.defaultType
                // Any code outside 0 to 5, negatives included, ends here and sets the tag to
                // false.
                view.setTag(R.id.setting_click_is_block, false)
            }
        }
    }
}
