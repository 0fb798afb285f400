/*
 * Forwards list scroll events to one of two targets chosen by selector. With 0, the target is
 * m.a2_2, and only the start of a touch scroll matters: a pending runnable is taken off its
 * handler and run at once. With any other selector, scroll-state changes go to an
 * AddressIndexView. onScroll only casts the target and does nothing else.
 */
package app.actionbar

import android.widget.AbsListView
import net.daum.android.mail.addressbook.view.AddressIndexView

class AddressIndexScrollListener(private val target: Any, private val selector: Int) :
    AbsListView.OnScrollListener {
    override fun onScroll(
        listView: AbsListView,
        itemIndex: Int,
        listCount1: Int,
        listCount2: Int
    ) {
        when (selector) {
            0 -> {
            }
            else -> {
                target as AddressIndexView
            }
        }
    }

    override fun onScrollStateChanged(listView: AbsListView, state: Int) {
        when (selector) {
            0 -> {
                if (state != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) return

                val ref = target as m.a2_2
                // 터치 스크롤이 시작되면 대기 중인 팝업 작업을 바로 실행
                if (ref.A.inputMethodMode != 2 && ref.A.contentView != null) {
                    val handler = ref.w
                    val runnable = ref.s
                    // Removing the posted callback first keeps the runnable from running a second
                    // time later.
                    handler.removeCallbacks(runnable)
                    runnable.run()
                }
            }
            else -> {
                val ref = target as AddressIndexView
                ref.onScrollStateChanged(listView, state)
            }
        }
    }
}
