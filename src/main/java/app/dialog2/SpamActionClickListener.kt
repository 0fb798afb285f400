/*
 * Routes a dialog click to a spam-related action on the given messages. Modes 0 and 1 move the
 * messages or report them as spam on any button. Any other mode runs the spam command behind a
 * loading dialog only on the positive button, with handler codes 21 and 22; otherwise it resets
 * the toolbar and dismisses.
 */
package app.dialog2

import net.daum.android.mail.legacy.model.SMessage
import android.content.DialogInterface
import app.folder.RxHelper
import app.command.MessageCommands
import app.mail.util2.MailUtils

class SpamActionClickListener(private val host: ListActionHelper, private val actionList: List<SMessage>, private val mode: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
                host.move(actionList)
            }
            1 -> {
                host.reportSpam(actionList)
            }
            else -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The context goes to the command and the activity hosts the loading dialog;
                    // both come from host.
                    val context = host.context
                    val activity = host.activity
                    val obs = MessageCommands.spam(context, actionList).compose(RxHelper.singleLoadingDialog(activity))
                    MailUtils.subscribeSingle(obs, Function1Consumer(14, ActionResultHandler(host, 21)), Function1Consumer(15, ActionResultHandler(host, 22)))
                } else {
                    host.notifyToolbarChange(0, false)
                    MailUtils.dismissSafely(dialog)
                }
            }
        }
    }
}
