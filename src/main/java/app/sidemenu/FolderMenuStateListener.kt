/*
 * Side-menu folder list callback whose kind picks the job: kinds 0 and 2 report whether the host
 * fragment is visible, kind 3 reacts to MailEvents, kind 4 stores a Dialog on the fragment, and
 * other kinds refresh the list from a SideMenuState. Folder mode shows the list and updates the
 * expand button's accessibility text, focus and icon rotation, account mode hides the list, and a
 * folder change redraws the adapter and shortcut header before posting further work.
 */
package app.sidemenu

import android.app.Dialog
import android.util.Log
import android.view.View
import animation.FadeAnimation
import app.util3.AccessibilityUtils
import app.folder.AppExecutor
import app.mail.ListMode
import app.mail.MailEvent
import app.ui.Logger2
import app.util3.MailUtils
import net.daum.android.mail.R
import net.daum.android.mail.sidemenu.view.FolderMenuListView
import sidemenu.SideMenuState

class FolderMenuStateListener(private val view: FolderMenuListView,private val kind:Int) : (Any?) -> Any {

    /**
     * Kind 1 refreshes only when the state has items and then also updates the shortcuts; every
     * other caller refreshes the list even for an empty state.
     */
    fun refreshFolders(sideMenuState: SideMenuState) {
        when (kind) {
            1 -> if (sideMenuState.sideMenuItemList.isNotEmpty()) {
                Logger2.printLog(Log.VERBOSE, "SideMenuFragment", "[sideMenu] list data changed")
                view.refreshList()
                view.shortcutHeader.updateShortcut()
            }
            else -> view.refreshList()
        }
    }

    override fun invoke(p1: Any?): Any {
        when (kind) {
            0 -> return view.fragment.isVisible
            1 -> {
                refreshFolders(p1 as SideMenuState)
                return Unit
            }
            2 -> return view.fragment.isVisible
            3 -> {
                val s = p1 as MailEvent?
                when (s) {
                    MailEvent.EVENT_FOLDER_LIST_MODE -> {
                        // A missing or non-Boolean applyAnimation entry makes this cast throw.
                        val applyAnimation = s!!.listeners["applyAnimation"] as Boolean
                        val mListView = view.listView
                        // The list changes only when it is not already shown, so repeated events
                        // do not restart the fade.
                        if (mListView.visibility != View.VISIBLE) {
                            mListView.visibility = View.VISIBLE
                            if (applyAnimation) {
                                val animation = FadeAnimation(0f, 1f)
                                animation.duration = 400L
                                mListView.animation = animation
                            }
                        }
                        val expandBtn = view.fragment.expandBtn
                        expandBtn.contentDescription = view.getStringById(R.string.content_desc_for_expand_account_list)
                        val expandLayer = view.fragment.expandLayer
                        expandLayer.contentDescription = view.viewModel.getExpandDescription(ListMode.FOLDER_LIST)
                        AccessibilityUtils.requestAccessibilityFocus(view.fragment.expandLayer)
                        // False gives the opposite rotation to the account listener's account-mode
                        // branch, which passes true.
                        MailUtils.animateIconRotationReverse(view.fragment.expandBtn, false)
                    }
                    MailEvent.EVENT_ACCOUNT_LIST_MODE -> {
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
                    MailEvent.EVENT_FOLDER_CHANGED -> {
                        Logger2.printLog(Log.VERBOSE, "SideMenuFragment", "[sideMenu] list EVENT_FOLDER_CHANGED")
                        // If the adapter is null, only the header refreshes. The posted
                        // MultiActionLambda 0 (this list view's drawer host) closes the drawer.
                        view.adapter?.notifyDataSetChanged()
                        view.shortcutHeader.updateShortcut()
                        AppExecutor.runMainPosted { MultiActionLambda(view, 0).invoke() }
                    }
                    else -> {}
                }
                return Unit
            }
            4 -> {
                val dialog = p1 as Dialog
                // p1 must be a Dialog, or this cast throws.
                view.fragment.dialog = dialog
                return Unit
            }
            else -> {
                // Unlisted kinds refresh unconditionally, since refreshFolders checks the item
                // count only for kind 1.
                refreshFolders(p1 as SideMenuState)
                return Unit
            }
        }
    }
}
