/*
 * Holds the state of a mail compose screen: sender groups built from the account list, the to-me
 * state, date fields and an attachment use case. Senders are resolved through senderItemManager,
 * with fallbacks that end at the view model's own account. Recipients are read from three shared
 * address lists, and setToMeState clears those lists when it applies a new to-me state.
 * Attachments forwarded from a message become AttachmentItems carrying a daummail URI, which the
 * thumbnail adapter later parses back into a directory.
 */
package app.write.callbacks

import android.util.Log
import app.write.address.PendingAddressList
import app.write.address.RecentAddressList
import app.write.address.SelectedAddressList
import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import app.attachment.Attachment
import app.command.MessageCommands
import app.ui.Logger2
import net.daum.android.mail.MailApplication
import util.MailUtils
import app.dao.MessageDao
import dialog.showResourceConfirmDialogWithDefaults
import app.update.EnvManager
import mail.attachment.AttachUiType
import mail.attachment.SenderItem
import mail.attachment.SenderItemManager
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.write.WriteActivity
import net.daum.android.mail.write.model.AttachmentItem
import io.reactivex.subjects.BehaviorSubject
import addressbook.selection.DialogClickListener
import app.mail.compose.AttachmentUseCase

class WriteViewModel(account: Account, mode: Int) : AndroidViewModel(MailApplication.getInstance()) {
    var account = account
    val mode = mode

    var isSending: Boolean = false
    var isLoadingSenders: Boolean = false
    var sourceMessage: SMessage? = null
    val contacts = MailUtils.getAccountManager().getAccounts()
    val attachmentPicker: AttachmentUseCase = AttachmentUseCase()

    val toMeStateSubject = BehaviorSubject.createDefault(ToMeState.NONE)
    var toMeState = ToMeState.DESELECTED
    /**
     * Built from every account returned by the account manager, not just the one passed in.
     */
    val senderItemManager = SenderGroupManager(contacts)
    /**
     * Created with no initial value, so subscribers get nothing until SenderLoadAction publishes a
     * group.
     */
    val senderGroupRelay = BehaviorSubject.create<SenderItemManager>()
    /**
     * Only setDateTime can write this field; it holds either date plus time or an empty string.
     */
    var dateTime = ""
        private set
    var date = ""

    /**
     * Adds the attachments of a [SMessage] as forwarded [AttachmentItem]s.
     *
     * Main behaviors:
     * - Determines the current sender.
     * - Loads the attachment metadata of the message.
     * - Creates [AttachmentItem] UI models from the Attachment entities.
     * - Delegates attachment insertion to the attachment use case.
     *
     * Does nothing when the message has no account.
     */
    fun addAttachmentsFromMessage(activity: WriteActivity, message: SMessage) {
        // The sender is resolved before the account check, so the fallback to a default group can
        // run even when nothing is added.
        val sender = getCurrentSender()
        val account = app.util3.MailUtils.getMessageAccount(message)
        if (account != null) {
            Logger2.printLog(
                Log.INFO, "UIAttachmentUseCase",
                "[write/attachment] add attach from message " + account.email + "/" + message.getDisplaySubject() + " "
            )
            var attachments: List<Attachment> = MessageDao.instance.getAttachments(activity, message)
            val updatedAccount = app.util3.MailUtils.getMessageAccount(message)

            // Download the message again to map section IDs when its size is unknown or an attachment's section ID is short
            if (updatedAccount != null && updatedAccount.isIncomingCinnamon && (message.size == 0L || attachments.any { it.sectionId.length <= 4 })) {
                // Shadows the parameter only inside this block; the URIs built below still use the
                // original message's id.
                val message = MessageCommands.downloadMessageOrNull(activity, message)
                if (message != null) {
                    Logger2.printLog(Log.INFO, "UIAttachmentUseCase", "[write/attachment] sectionID updated")
                    attachments = MessageDao.instance.getAttachments(activity, message)
                }
            }
            // Only real attachments (disposition "attachment") become items; inline parts stay out.
            attachments = attachments.filter { it.isAttachment }

            // Each item is a forward-type entry with the attachment's file name and size. The URI
            // carries the message and attachment IDs that parseAttachmentUri reads at bind time.
            val items = attachments.map {
                AttachmentItem(
                    AttachUiType.ATTACH_UI_TYPE_FORWARD,
                    it.filename,
                    // daummail://attachment/forward?messageId=123&attachmentId=456
                    Uri.Builder().scheme("daummail").authority("attachment")
                        .path("forward")
                        .appendQueryParameter("messageId", message.id.toString())
                        .appendQueryParameter("attachmentId", it.attachmentId.toString())
                        .build().toString(),
                    it.size, false
                )
            }

            // Add attachments
            attachmentPicker.addAttachments(
                sender,
                ArrayList(items)
            )
        }
    }

    fun getAppContext(): Context {
        return getApplication<Application>().applicationContext
    }

    /**
     * Never returns null. It tries the current sender first. Next it tries the default item of the
     * selected group, selecting the environment's default send account first if no group is
     * selected. Last it builds a new SenderItem from this view model's account. The !! throws if
     * no group ends up selected.
     */
    fun getCurrentSender(): SenderItem {
        var sender = senderItemManager.currentSender

        if (sender == null) {
            // fall back to the default item of the selected sender group
            if (senderItemManager.selectedGroup == null) {
                senderItemManager.setDefaultSenderGroup(EnvManager.getInstance().defaultSendAccountId)
            }
            sender = senderItemManager.selectedGroup!!.getDefaultItem()
        }
        if (sender == null) {
            sender = SenderItem(account, account.name, account.email)
        }
        return sender
    }

    /**
     * Searches groups in the order itemGroups returns them and compares addresses without regard
     * to case. It returns the first match, or null if no group has one.
     */
    fun findSenderByEmail(email: String): SenderItem? {
        var sender: SenderItem? = null
        for (senderGroup in senderItemManager.itemGroups) {
            val group = senderGroup
            val item = group.items.firstOrNull { email.equals(it.email, true) }
            if (item != null) {
                sender = item
                break
            }
        }

        return sender
    }

    fun setDateTime(time: String) {
        // The date must already be set. An 8-character date and a 6-character time join into 14
        // characters; any other lengths, such as a 3-character time, clear dateTime to "".
        dateTime = if (date.length == 8 && time.length == 6) date+time else ""
    }

    fun setToMeState(activity: WriteActivity, on: ToMeState) {
        val bccToLen = getBccText().length
        val ccToLen = getCcText().length
        val toToLen = getToText().length

        // Ask for confirmation before selecting to-me while recipients are entered
        if (on == ToMeState.SELECTED && (bccToLen > 0 || ccToLen > 0 || toToLen > 0)) {
            showResourceConfirmDialogWithDefaults(
                activity,
                R.string.write_dialog_tome_title,
                R.string.write_dialog_tome_message,
                callback = DialogClickListener(19, this, on)
            )
        } else {
            // All three recipient lists are emptied before the new state is emitted, so
            // subscribers see empty recipients. This happens for deselecting as well as selecting.
            PendingAddressList.clear()
            SelectedAddressList.clear()
            RecentAddressList.clear()
            toMeStateSubject.onNext(on)
            toMeState = on
        }
    }

    /**
     * These getters read process-wide address lists, not view model fields, so every compose
     * screen sees the same recipients.
     */
    companion object {
        /**
         * To-addresses come from PendingAddressList (the To field's bubbles). Each formatted address
         * is followed by ", ", so two addresses give "A, B, " with the trailing separator kept.
         */
        fun getToText(): String {
            val receiver = PendingAddressList.items
            if (receiver.isEmpty()) {
                return ""
            }
            val sb = java.lang.StringBuilder()
            for (addressItem in receiver) {
                sb.append(addressItem.toFormattedString()).append(", ")
            }
            return sb.toString()
        }

        /**
         * Cc addresses come from SelectedAddressList, in the same format as getToText.
         */
        fun getCcText(): String {
            val receiver = SelectedAddressList.items
            if (receiver.isEmpty()) {
                return ""
            }
            val sb = java.lang.StringBuilder()
            for (addressItem in receiver) {
                sb.append(addressItem.toFormattedString()).append(", ")
            }
            return sb.toString()
        }

        /**
         * Bcc addresses come from RecentAddressList, in the same format as getToText.
         */
        fun getBccText(): String {
            val receiver = RecentAddressList.items
            if (receiver.isEmpty()) {
                return ""
            }
            val sb = java.lang.StringBuilder()
            for (addressItem in receiver) {
                sb.append(addressItem.toFormattedString()).append(", ")
            }
            return sb.toString()
        }
    }
}
