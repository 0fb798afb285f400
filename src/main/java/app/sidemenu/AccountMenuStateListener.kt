/*
 * Side-menu account list callback whose kind picks the job: kind 0 reports whether the host
 * fragment is visible, and any other kind reacts to a MailEvent. Folder mode hides this view's
 * list, while account mode shows the fragment's account menu list, refreshes its adapter, updates
 * accessibility text and focus on the expand controls and rotates the expand icon. Visibility and
 * animation change only when the list is not already in the target state.
 */
package app.sidemenu

import android.view.View
import animation.FadeAnimation
import app.util3.AccessibilityUtils
import app.mail.ListMode
import app.mail.MailEvent
import app.util3.MailUtils
import net.daum.android.mail.R
import net.daum.android.mail.sidemenu.view.AccountMenuListView

class AccountMenuStateListener(private val view: AccountMenuListView,private val kind:Int) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        if (kind==0){
            return view.fragment.isVisible
        }else{
            val s=p1 as MailEvent?
            when (s) {
                MailEvent.EVENT_FOLDER_LIST_MODE -> {
                    // The event's listeners map must hold a Boolean under applyAnimation, or this
                    // cast throws.
                    val applyAnimation = s!!.listeners["applyAnimation"] as Boolean
                    val mListView = view.listView
                    if (mListView.visibility != View.GONE) {
                        mListView.visibility = View.GONE
                        if (applyAnimation) {
                            val animation = FadeAnimation(1f, 0f)
                            animation.duration = 400L
                            mListView.animation = animation
                        }
                    }
                }
                MailEvent.EVENT_ACCOUNT_LIST_MODE -> {
                    val applyAnimation: Boolean = s!!.listeners["applyAnimation"] as Boolean
                    // Reaches the list through the fragment's account menu view rather than
                    // through this view's own listView.
                    val mListView=view.fragment.accountMenuListView.listView
                    val accountListview = view.fragment.accountMenuListView
                    if (mListView.visibility != View.VISIBLE) {
                        mListView.visibility = View.VISIBLE
                        accountListview.adapter.refresh()
                        if (applyAnimation) {
                            val fadeAnimation = FadeAnimation(0f, 1f)
                            fadeAnimation.duration = 400L
                            mListView.animation = fadeAnimation
                        }
                    }
                    val expandBtn = view.fragment.expandBtn
                    expandBtn.contentDescription = view.getStringById(R.string.content_desc_for_collapse_account_list)
                    val expandLayer = view.fragment.expandLayer
                    expandLayer.contentDescription = view.viewModel.getExpandDescription(ListMode.ACCOUNT_LIST)
                    AccessibilityUtils.requestAccessibilityFocus(view.fragment.expandLayer)
                    MailUtils.animateIconRotationReverse(view.fragment.expandBtn, true)
                }
                else -> {}
            }
        }
        // Event kinds return Unit because the function's Any result cannot be null.
        return Unit
    }

}
