/*
 * Runs the compose screen's follow-up work as one lambda type whose kind selects the branch:
 * reporting a failed send or save in a dialog, copying the source message's sender-owned addresses
 * into Cc, configuring dialog builders, setting the body text, and filling a new message from the
 * launching intent. The failure branch wires kind 3 as the dialog's configure step, which in turn
 * installs WriteDialogDismissListener, so the three pieces run in that order. Every branch reads
 * and writes views and the view model through the activity it holds.
 */
package app.write.callbacks

import android.net.MailTo
import android.net.ParseException
import android.net.Uri
import android.text.Spanned
import android.text.TextUtils
import app.folder.SchemeRequest
import attachment.WritingMailTempSaver
import app.ui.Logger2
import app.ui.MessageUtils
import app.view.animation.nullIfEmpty
import addressbook.selection.DialogClickListener
import dialog.CustomDialogBuilder
import dialog.showResourceConfirmDialogWithDefaults
import mail.attachment.SenderItemManager
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.WriteEntity
import net.daum.android.mail.write.WriteActivity
import androidx.core.content.IntentCompat
import android.content.Intent

class WriteActivityCallback(val activity: WriteActivity, val kind: Int) : (Any?) -> Unit {
    override fun invoke(param: Any?) {
        when (kind) {
            0 -> {
                // The temporary draft is cleared before the dialog appears; the dismiss listener
                // clears it again.
                val writeEntity = param as WriteEntity
                WritingMailTempSaver.clearDraft(activity, activity.viewModel.account.id)
                // isDraft picks the save-failure strings; otherwise the send-failure strings are
                // used.
                val title = if (writeEntity.isDraft) R.string.write_dialog_save_fail_title else R.string.write_dialog_send_fail_title
                val message = if (writeEntity.isDraft) R.string.write_dialog_save_fail_message else R.string.write_dialog_send_fail_message
                // Kind 3 fills in the sub-message and dismiss handling; button clicks go to
                // DialogClickListener along with the entity.
                showResourceConfirmDialogWithDefaults(
                    activity,
                    title,
                    message,
                    configure = WriteActivityCallback(activity, 3),
                    callback = DialogClickListener(18, writeEntity, activity),
                )
            }
            1 -> configureDialog(param as CustomDialogBuilder)
            2 -> {
                // Addresses from both the To and Cc lines of the source message are added as Cc
                // bubbles, but only those the sender item manager contains; a null line is
                // skipped.
                val senderItemManager = param as SenderItemManager
                val viewModel = activity.viewModel
                viewModel.sourceMessage?.to?.let { toString ->
                    MessageUtils.parseBubbleAddresses(toString).forEach { bubble ->
                        if (senderItemManager.containsEmail(bubble.getEmail())) {
                            activity.toCcBccView.addCcBubble(bubble)
                        }
                    }
                }
                viewModel.sourceMessage?.cc?.let { ccString ->
                    MessageUtils.parseBubbleAddresses(ccString).forEach { bubble ->
                        if (senderItemManager.containsEmail(bubble.getEmail())) {
                            activity.toCcBccView.addCcBubble(bubble)
                        }
                    }
                }
            }
            // Kind 3 takes the else branch of configureDialog, shared with every kind other than
            // 1.
            3 -> configureDialog(param as CustomDialogBuilder)
            // Kinds 4 and 5 both replace the body text with the given styled text.
            4 -> setBodyText(param as Spanned)
            5 -> setBodyText(param as Spanned)
            else -> {
                // Remaining kinds fill the compose fields from the launching intent; the Boolean
                // says whether shared stream extras should also be attached.
                val runInitIntent = param as Boolean
                val intentData = activity.intent.dataString
                try {
                    if (intentData != null && intentData.startsWith("mailto")) {
                        val parsed = MailTo.parse(intentData)
                        if (parsed != null) {
                            parsed.to?.let { activity.toCcBccView.addAddresses(1, it) }
                            parsed.cc?.let { activity.toCcBccView.addAddresses(2, it) }
                            parsed.subject?.let { activity.subjectView.setSubject(it) }
                            parsed.body?.let { activity.contentView.setBody(it) }
                        }
                    } else if (intentData != null && intentData.startsWith("examplemail://write?")) {
                        // The app's own write scheme carries the same four fields as query
                        // parameters; missing ones leave their fields untouched.
                        val request = SchemeRequest(intentData)
                        request.queryParameter("to")?.let { activity.toCcBccView.addAddresses(1, it) }
                        request.queryParameter("cc")?.let { activity.toCcBccView.addAddresses(2, it) }
                        request.queryParameter("subject")?.let { activity.subjectView.setSubject(it) }
                        request.queryParameter("body")?.let { activity.contentView.setBody(it) }
                    }
                    // Focus the first field that still needs input: recipients, then subject, then body.
                    val to = WriteViewModel.getToText()
                    if (to.isEmpty()) {
                        activity.toCcBccView.toEdit.requestFocus()
                    } else {
                        val editable = activity.subjectView.subjectEdit.text
                        if (editable == null || !editable.isNotEmpty()) {
                            activity.subjectView.subjectEdit.requestFocus()
                        } else {
                            activity.contentView.contentEdit.requestFocus()
                        }
                    }
                } catch (ex: ParseException) {
                    // A parse failure is recorded with the raw data string; the extras below are
                    // still applied, but no focus is requested here.
                    Logger2.writeCrashReport("WriteActivity", "scheme parse fail : ${activity.intent.dataString}", ex)
                }
                activity.intent?.extras?.let { bundle ->
                    bundle.get("android.intent.extra.EMAIL")?.let { to ->
                        when (to) {
                            is Array<*> -> activity.toCcBccView.addAddresses(1, TextUtils.join(",", to as Array<String>))
                            is String -> activity.toCcBccView.addAddresses(1, to)
                        }
                    }
                    bundle.get("android.intent.extra.CC")?.let { cc ->
                        when (cc) {
                            is Array<*> -> activity.toCcBccView.addAddresses(2, TextUtils.join(",", cc as Array<String>))
                            is String -> activity.toCcBccView.addAddresses(2, cc)
                        }
                    }
                    // Bcc values go to field code 3.
                    bundle.get("android.intent.extra.BCC")?.let { bcc ->
                        when (bcc) {
                            is Array<*> -> activity.toCcBccView.addAddresses(3, TextUtils.join(",", bcc as Array<String>))
                            is String -> activity.toCcBccView.addAddresses(3, bcc)
                        }
                    }
                    // Subject and text are read as CharSequence and converted with toString, so
                    // styled extras lose their styling.
                    bundle.getCharSequence("android.intent.extra.SUBJECT")?.let { subject ->
                        activity.subjectView.setSubject(subject.toString())
                    }
                    bundle.getCharSequence("android.intent.extra.TEXT")?.let { text ->
                        activity.contentView.setBody(text.toString())
                    }
                }
                // This flag overrides the focus picked above, since it runs later.
                if (activity.intent.getBooleanExtra("focus_subject_view", false)) {
                    activity.subjectView.subjectEdit.requestFocus()
                }
                // Stream attachments are handled only when the caller asks for them and the action
                // is one of the send actions.
                if (runInitIntent) {
                    val action = activity.intent?.action
                    if (action != null) {
                        when (action) {
                            "android.intent.action.SEND", "android.intent.action.SEND_MULTIPLE", "android.intent.action.SENDTO" -> {
                                val viewModel = activity.viewModel
                                val intent = activity.intent
                                val senderItem = viewModel.getCurrentSender()
                                val attachmentUseCase = viewModel.attachmentPicker
                                if (intent != null) {
                                    // Multi-item intents carry a list of Uris; otherwise the
                                    // single stream Uri is wrapped in a one-element list.
                                    val streams = IntentCompat.getParcelableArrayListExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
                                        ?: listOfNotNull(IntentCompat.getParcelableExtra(intent, "android.intent.extra.STREAM", Uri::class.java)).nullIfEmpty()
                                    if (streams != null) {
                                        app.mail.util2.MailUtils.subscribeObservableWithLog(
                                            attachmentUseCase.attachDataWithUris(activity, senderItem, streams),
                                            "attachDataWithExtraStream",
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Kind 1 adds a sub-message only for accounts flagged isIncomingCinnamon and otherwise leaves
     * the builder untouched; every other kind sets failure text and dismiss handling.
     */
    fun configureDialog(builder: CustomDialogBuilder) {
        when (kind) {
            1 -> if (activity.viewModel.account.isIncomingCinnamon) {
                builder.setSubMessage(R.string.write_dialog_draft_submessage_daum)
            }
            else -> {
                // A failure message passed in the intent takes precedence over the default
                // sub-message.
                if (activity.intent.hasExtra("writeFailMessage")) {
                    builder.subMessage = activity.intent.getStringExtra("writeFailMessage")
                } else {
                    builder.setSubMessage(R.string.write_dialog_send_fail_submessage)
                }
                // On dismiss this clears the draft and cancels the account's notification.
                builder.dialogTypeCustomDismissListener = WriteDialogDismissListener(activity, 0)
            }
        }
    }

    /**
     * Both branches do the same thing; kind does not change the result.
     */
    fun setBodyText(text: Spanned) {
        when (kind) {
            4 -> activity.contentView.contentEdit.setText(text)
            else -> activity.contentView.contentEdit.setText(text)
        }
    }
}
