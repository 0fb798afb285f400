/*
 * Routes clicks from several mail screens through one View.OnClickListener. The action number
 * picks a branch, and that branch casts target to the screen or view it works on, reading the
 * clicked view where it needs a bubble. The branches start mobile login account integration for a
 * profile, go back from the attachment picker, open an address popup or a recipient dialog for a
 * bubble, flip the attachment list between grid and list, or open and close the sender chooser. No
 * state is kept between clicks beyond target and action.
 */
package app.sidemenu

import android.util.Log
import android.view.View
import android.widget.AbsListView
import android.widget.LinearLayout
import app.bubble.WriteBubbleDismissListener
import app.dialog.AddressPopupDialog
import app.folder.MultiCallback
import account.type.loginProvider
import app.login3.LoginProvider
import app.login3.RestartLoginCallbackProxy
import app.mail.util2.MailUtils
import app.ui.DisplayUtils
import app.ui.Logger2
import app.view.animation.maskEmail
import app.write.address.AddressBubbleManager
import addressbook.selection.DialogClickListener
import dialog.CustomDialogBuilder
import login.LoginInterface
import login2.AccountIntegrationLauncher
import mail.attachment.SenderItem
import mail.sync4.MailHelper
import net.daum.android.mail.common.ui.bubble.view.Bubble
import net.daum.android.mail.common.ui.bubble.view.WriteBubble
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.sidemenu.view.ProfileView
import net.daum.android.mail.viewer.attachment.AttachmentPickerActivity
import net.daum.android.mail.viewer.eml.view.MailContentHeaderView
import net.daum.android.mail.write.view.WriteAttachView
import net.daum.android.mail.write.view.WriteSenderView

/**
 * One instance serves one screen action. Target must be the type its branch casts to, or onClick
 * throws ClassCastException. Any action other than 0 to 4, negative ones included, falls into the
 * sender-list branch.
 */
class ClickActionListener(
    private val target: Any,
    private val action: Int,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // Starts the account integration login for the profile's account
                val view = target as ProfileView
                val account = view.viewModel.account
                val requester = view.baseActivity
                val callback = MultiCallback(view, 2)
                // The profile view is wrapped in MultiCallback with 2 and then proxied with the
                // requesting activity, and the launcher reports to that proxy.
                val wrapped = RestartLoginCallbackProxy(requester, callback)
                val loginType = account.loginProvider()
                // Only the DAUM (mobile login SDK) provider is supported. Any other provider
                // throws from the click handler.
                when (loginType) {
                    LoginProvider.DAUM -> {
                        val loginHelper = LoginInterface.loginHelper
                        val incomingUserid = account.incomingUserid
                        // The user id is masked before logging; a null id is concatenated as the
                        // text null.
                        Logger2.printLog(
                            Log.INFO, "LoginInterface",
                            "[mobile Login] startAccountIntegration " +
                                (if (incomingUserid != null) incomingUserid.maskEmail() else null) +
                                " desc=needIntegrationLogin"
                        )
                        // runWithSdk takes no completion handshake, so the launcher's completion
                        // call has nothing to release.
                        loginHelper.runWithSdk {
                            AccountIntegrationLauncher(account, "needIntegrationLogin", requester, wrapped, 0).invoke { }
                        }
                    }
                    else -> throw RuntimeException("startLoginWithId (not support loginType)")
                }
            }
            1 -> {
                (target as AttachmentPickerActivity).handleOnBackPress()
            }
            2 -> {
                // Shows the address popup for the clicked bubble
                val view = target as MailContentHeaderView
                val activity = view.activity
                val account = Account()
                // The bubble comes from the clicked view v, not from target, so this listener must
                // be set on a Bubble.
                val bubble = v as Bubble
                val item = bubble.item
                activity.showDialog(AddressPopupDialog(view.activity, account, item))
            }
            3 -> {
                // Shows the recipient dialog next to the clicked bubble
                val manager = target as AddressBubbleManager
                val bubble = v as WriteBubble
                // The bubble is switched to mode 2 before the dialog opens, and the dismiss
                // listener below receives the same bubble with 1.
                bubble.setMode(2)
                val location = IntArray(2)
                // getLocationInWindow fills location with the bubble's left and top in window
                // pixels, for example [48, 310], and that pair becomes the dialog position.
                bubble.getLocationInWindow(location)
                val builder = CustomDialogBuilder(manager.activity)
                builder.name = bubble.item.getName()
                builder.email = bubble.item.description()
                builder.closeClickListener =
                    DialogClickListener(21, manager, bubble)
                builder.dialogTypeCustomDismissListener = WriteBubbleDismissListener(bubble, 1)
                builder.dialogPosition = location
                builder.createRecipientDialog().show()
            }
            4 -> {
                // Switches between grid and list mode
                val view = target as WriteAttachView
                val currentMode = view.viewMode
                // Mode 11 is the list mode: from 11 the view goes to grid, from any other value to
                // list, and the list is then redrawn from the picker's current attachments.
                if (currentMode == 11) {
                    view.showGridMode()
                } else {
                    view.showListMode()
                }
                view.renderList(view.viewModel.attachmentPicker.getAttachments())
                // The label is read from viewMode after the switch, so it names the new mode: 11
                // gives LIST, anything else GRID.
                val modeName = if (view.viewMode == 11) "LIST" else "GRID"
                MailHelper.getTaskManager().trackEvent(view.activity, "첨부_뷰_모드", MailHelper.buildLinkedMap(
                    Pair("첨부_뷰", modeName),
                ))
            }
            else -> {
                // Toggles the sender list
                val view = target as WriteSenderView
                if (view.senderChangeScrollView.visibility == View.VISIBLE) {
                    view.hideSenderList()
                } else {
                    val scrollView = view.senderChangeScrollView
                    scrollView.visibility = View.VISIBLE
                    val fadeIn = MailUtils.fadeIn(scrollView, 500)
                    MailUtils.subscribeCompletableWithLog(fadeIn, "fade_in_write_sender")
                    MailUtils.animateIconRotation(view.arrowView, false)
                    val senderList = view.senderChangeList
                    // Rows are rebuilt from scratch on every open, so old rows and the old spacer
                    // never pile up.
                    senderList.removeAllViews()
                    val vm = view.viewModel
                    for (senderListItem in vm.senderItemManager.itemGroups) {
                        val def = senderListItem.getDefaultItem()
                        val items = senderListItem.items
                        // A group's default row comes first and is shown as selected when any item
                        // of the group is the current sender. For items [A, B, C] with default B
                        // and current sender C, B is added selected, then A and C are added
                        // unselected.
                        if (def != null) {
                            val isSelected = items.contains(vm.getCurrentSender())
                            senderList.addView(view.createSenderView(def, true, isSelected))
                        }
                        val restItems = mutableListOf<SenderItem>()
                        for (item in items) {
                            // Items equal to the default are skipped; with no default, all
                            // non-null items are kept as plain rows.
                            if (item == senderListItem.getDefaultItem()) continue
                            restItems.add(item)
                        }
                        for (item in restItems) {
                            senderList.addView(view.createSenderView(item, false, false))
                        }
                    }
                    val context = view.activity
                    // Bottom spacer is 12.5 dp tall, about 38 px at density 3.
                    val bottomMarginPx = DisplayUtils.dpToPx(context, 12.5f)
                    val lp = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, bottomMarginPx)
                    // The spacer is neither clickable nor focusable, so it takes no touches or
                    // focus from the sender rows.
                    val spacer = LinearLayout(context).apply {
                        layoutParams = lp
                        isClickable = false
                        isFocusable = false
                    }
                    senderList.addView(spacer)
                }
                // The event is sent on every click, both when the list opens and when it closes.
                MailHelper.getTaskManager().sendEvent(view.activity, "보내는_이메일_선택")
            }
        }
    }
}
