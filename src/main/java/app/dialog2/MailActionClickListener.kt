/*
 * On the positive button, runs one of three message commands on checkedList behind the host's
 * loading dialog: cancelSent for mode 0, unspam for mode 1 and deleteSentNoti for any other mode.
 * Each result is subscribed through MailUtils.subscribeSingle with two Function1Consumer wrappers,
 * each holding an ActionResultHandler with its own code. Any other button only dismisses the
 * dialog.
 */
package app.dialog2

import net.daum.android.mail.legacy.model.SMessage
import account.AccountManager2
import app.command.MessageCommands
import app.folder.RxHelper
import app.mail.util2.MailUtils
import android.content.DialogInterface


class MailActionClickListener(private val host: ListActionHelper, private val checkedList: ArrayList<SMessage>, private val mode: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> if (which == DialogInterface.BUTTON_POSITIVE) {
                if (AccountManager2.EMAIL_PLUS_PATTERN == null) {
                }
                // The account comes from the id of the host's current folder, and the result is
                // passed unchecked to the command.
                val account1 = AccountManager2.instance.getAccountById(host.folder.accountId)
                val obs = MessageCommands.cancelSent(checkedList, account1)
                // The two wrappers are passed in this fixed order, carrying handler codes 3 and 4;
                // the other branches follow the same pattern with their own codes.
                MailUtils.subscribeSingle(obs.compose(RxHelper.singleLoadingDialog(host.activity)), Function1Consumer(28, ActionResultHandler(host, 3)), Function1Consumer(29, ActionResultHandler(host, 4)))
            } else {
                MailUtils.dismissSafely(dialog)
            }
            1 -> if (which == DialogInterface.BUTTON_POSITIVE) {
                // Unlike the other two branches, unspam takes the activity instead of an account.
                val obs = MessageCommands.unspam(host.activity, checkedList).compose(RxHelper.singleLoadingDialog(host.activity))
                MailUtils.subscribeSingle(obs, Function1Consumer(4, ActionResultHandler(host, 5)), Function1Consumer(5, ActionResultHandler(host, 6)))
            } else {
                MailUtils.dismissSafely(dialog)
            }
            else -> if (which == DialogInterface.BUTTON_POSITIVE) {
                if (AccountManager2.EMAIL_PLUS_PATTERN == null) {
                }
                // Looks up the account the same way as mode 0, then wraps the command in the same
                // loading dialog.
                val obs = MessageCommands.deleteSentNoti(checkedList, AccountManager2.instance.getAccountById(host.folder.accountId))
                MailUtils.subscribeSingle(obs.compose(RxHelper.singleLoadingDialog(host.activity)), Function1Consumer(8, ActionResultHandler(host, 8)), Function1Consumer(9, ActionResultHandler(host, 9)))
            } else {
                MailUtils.dismissSafely(dialog)
            }
        }
    }
}
