package searchview

import android.view.View
import android.view.animation.Animation
import net.daum.android.mail.search.view.SearchToolBarView

/**
 * Ends the fade of the search screen's checked-title layout: kind 1 (fade in) shows it when
 * messages are still selected, kind 0 (fade out) hides it when none are (joined from the older
 * search screen's show/hideEditWithAnimation).
 */
class ToolBarAnimationCallback(private val view: SearchToolBarView, private val kind: Int) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        val checkedNumber = view.viewModel.selectedMessagesSubject.value?.size ?: 0
        if (kind == 1) {
            if (checkedNumber > 0) view.checkedTitleLayout.visibility = View.VISIBLE
        } else {
            if (checkedNumber == 0) view.checkedTitleLayout.visibility = View.GONE
        }
    }
}
