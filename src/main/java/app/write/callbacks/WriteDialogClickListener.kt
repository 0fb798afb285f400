/*
 * Reacts to button presses in several write-screen dialogs, with the action number fixed at
 * construction. Action 0 opens the draft dialog on the positive button. Action 1 either discards
 * on the negative button, showing a confirm notice, sending analytics and finishing, or sends the
 * entity with command type 5 on the positive button. Any other action finishes the screen on the
 * negative button only. Buttons not checked in a branch do nothing.
 */
package app.write.callbacks

import app.notify2.MailNotifier
import app.folder.MultiCallback
import android.content.DialogInterface
import app.base.AuthDialogClickListener
import app.mail.util.SendMailHelper
import dialog.showResourceConfirmDialogWithDefaults
import mail.sync4.MailHelper
import mail.widget.ActionDispatchHolder
import net.daum.android.mail.R
import net.daum.android.mail.write.WriteActivity

class WriteDialogClickListener(
    private val activity: WriteActivity,
    private val action: Int
) : android.content.DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (action) {
            0 -> {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    activity.showDraftDialog()
                }
            }

            1 -> {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    ActionDispatchHolder.dispatcher.show(
                        activity.getString(R.string.write_dialog_cancel_ok), null, MailNotifier.TYPE_CONFIRM, null, null
                    )
                    val tiaraAnalytics = MailHelper.getTaskManager()
                    val onClickListener = activity
                    tiaraAnalytics.sendEvent(
                        onClickListener,
                        "\uc784\uc2dc\uc800\uc7a5",
                        linkedMapOf(
                            Pair(
                                "동작",
                                "\uc784\uc2dc\uc800\uc7a5 \uc548\ud568"
                            )
                        ),
                    )
                    // Finishing comes last, after the notice and the analytics event are issued.
                    activity.finish()
                }
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    val writeEntity = activity.buildWriteEntity()
                    // The command type is set before the branch, so both the direct send and the
                    // confirmation path carry it.
                    writeEntity.commandType = 5
                    // The write screen closes once the mail is handed to the sender.
                    val sentCallback = MultiCallback(activity, 1)

                    // Only an entity that is a draft and has an attachment goes through the
                    // confirmation dialog; every other entity is sent at once. For example, a
                    // draft with no attachment is sent directly.
                    if (!writeEntity.isDraft || !writeEntity.hasAttachment()) {
                        activity.sendAnalytics(writeEntity)
                        SendMailHelper.sendMailWithChecks(activity, writeEntity, sentCallback)
                    } else {
                        val accountItem = activity.viewModel.account
                        showResourceConfirmDialogWithDefaults(
                            activity,
                            titleRes = R.string.write_dialog_draft_title,
                            messageRes = if (accountItem.isIncomingCinnamon) R.string.write_dialog_draft_message_daum else R.string.write_dialog_draft_message,
                            configure = WriteActivityCallback(activity, 1),
                            callback = AuthDialogClickListener(
                                activity,
                                writeEntity,
                                sentCallback,
                                7
                            )
                        )
                    }
                    // This event is sent on both paths, even when only the confirmation dialog was
                    // shown.
                    val tiaraAnalytics = MailHelper.getTaskManager()
                    tiaraAnalytics.sendEvent(
                        activity,
                        "\uc784\uc2dc\uc800\uc7a5",
                        linkedMapOf(Pair("동작", "\uc784\uc2dc\uc800\uc7a5"))
                    )
                }
            }

            else -> {
                // Only the negative button acts; other buttons leave the screen open.
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    activity.finish()
                }
            }
        }
    }
}
