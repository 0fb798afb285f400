/*
 * Handles clicks for two kinds chosen by kind: kind 1 asks to delete one address from a list, and
 * kind 10 runs a background task. For kind 1, target is the list adapter and payload the clicked
 * address; the adapter's item listener leads to the fragment, whose view model source picks the
 * path. One source records an event and shows a confirm dialog that the fragment keeps; the
 * recent-address source records an event and deletes at once. Any other kind does nothing.
 */
package app.ui3

import addressbook.adapter.AddressListAdapter
import addressbook.selection.DialogClickListener
import android.view.View
import app.background.TaskRunner
import mail.sync4.MailHelper
import dialog.CustomDialogBuilder
import mail.address.AddressSource
import net.daum.android.mail.R
import net.daum.android.mail.addressbook.model.AddressItem

/**
 * The kinds of [ClickDispatcher] that nothing in the program creates (1: the older address list's
 * delete confirm, AddressAdapterListener deletes now; 10: a TaskRunner run), whose classes and
 * members no file holds; moved here unchanged.
 */
class ClickDispatcherBranches(
    val kind: Int,
    val target: Any?,
    val payload: Any?,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            1 -> {
                val adapter = target as AddressListAdapter
                val item = payload as AddressItem
                val itemListener = adapter.itemListener
                // With no item listener the click is ignored without error.
                if (itemListener != null) {
                    val fragment = itemListener.fragment
                    // A source matching neither branch does nothing at all.
                    if (fragment.viewModel.source == AddressSource.DAUM_ADDRESS) {
                        MailHelper.getTaskManager().sendEvent(
                            fragment.activity,
                            "\ub2e4\uc74c_\uc8fc\uc18c\ub85d_\uc0ad\uc81c"
                        )
                        val activity = fragment.activity
                        val builder = CustomDialogBuilder(activity)
                        builder.setTitle(R.string.write_dialog_delete_address_title_with_no_message)
                        builder.setRightButtonText(R.string.dialog_button_ok)
                        builder.setLeftButtonText(R.string.cancel)
                        // The fragment and the clicked item are stored in the listener set as
                        // cancelClickListener, so that button's handler gets both.
                        builder.cancelClickListener = DialogClickListener(0, fragment, item)
                        // The dialog is shown and then stored on the fragment, and onDialogShown
                        // runs only after the fragment holds it.
                        fragment.deleteDialog = builder.createDefaultDialog().apply { show() }
                        fragment.onDialogShown()
                    } else if (fragment.viewModel.source == AddressSource.RECENT_ADDRESS) {
                        MailHelper.getTaskManager().sendEvent(
                            fragment.activity,
                            "\ucd5c\uadfc_\uc8fc\uc18c\ub85d_\uc0ad\uc81c"
                        )
                        // This source skips confirmation and deletes right away through the view
                        // model.
                        fragment.viewModel.deleteAddress(fragment.viewModel.source, item)
                    }
                }
            }
            10 -> {
                // A null target makes the ?. call skip execute without error.
                val taskRunner = target as TaskRunner?
                taskRunner?.execute()
            }
        }
    }
}
