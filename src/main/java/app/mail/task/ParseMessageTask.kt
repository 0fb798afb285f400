/*
 * Fills an RxJava Single in one of two ways chosen by mode: it renders an EML MimeMessage through
 * the owner renderer and builds an SMessage from its headers, or it gathers the streams attached
 * to a share intent. Each header is read inside tryOrNull, so a getter that throws leaves a
 * fallback value instead of failing the whole parse. In the share path a DispatchLambda built
 * around the emitter is called with the attach results, or with an empty list when there is
 * nothing to attach.
 */
package app.mail.task

import android.util.Log
import app.ui.LogHelper
import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.util.Date
import javax.mail.Message
import javax.mail.internet.MimeMessage
import app.eml.EmlRenderer
import app.ui.Logger2
import app.ui.model.NotModifiedException
import app.write.address.MailSendUtils
import app.mail.util2.MailUtils
import app.write.callbacks.FunctionConsumer
import callbacks.DispatchLambda
import mail.widget.SwitchState
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.FileAttachInfo
import net.daum.android.mail.legacy.model.SMessage
import androidx.core.content.IntentCompat

// Runs the block and returns null if it throws, logging the failure.
private inline fun <T> tryOrNull(block: () -> T): T? =
    try {
        block()
    } catch (e: Throwable) {
        // NotModifiedException is logged as a plain prefixed message instead of an error with a
        // stack trace; both cases still return null.
        if (e is NotModifiedException) {
            LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
        } else {
            Logger2.error("extension", "tryOrNull", e)
        }
        null
    }

/**
 * The mode picks the behaviour. In subscribe(), mode 0 turns a MimeMessage into an SMessage and
 * every other mode handles a share intent.
 */
class ParseMessageTask(@JvmField val mode: Int, @JvmField val owner: Any?, @JvmField val argument: Any?) : SingleOnSubscribe<Any> {

    override fun subscribe(emitter: SingleEmitter<Any>) {
        when (mode) {
            0 -> {
                val renderer = owner as EmlRenderer
                val message = argument as MimeMessage
                // The renderer's attachment lists are cleared first, so a renderer reused for
                // another message does not keep the previous message's parts.
                renderer.attachments.clear()
                renderer.attachmentParts.clear()
                renderer.renderMessage(message)
                val sMessage = SMessage()
                // A missing or unreadable subject falls back to the localized no-title string.
                sMessage.subject = tryOrNull { message.subject } ?: renderer.context.getString(R.string.no_title)
                // Without a readable received date the current time is used, so the model always
                // gets a timestamp.
                sMessage.setReceivedDate(tryOrNull { message.receivedDate?.time } ?: Date().time)
                sMessage.from = MailSendUtils.joinAddresses(tryOrNull { message.from })
                sMessage.to = MailSendUtils.joinAddresses(tryOrNull { message.getRecipients(Message.RecipientType.TO) })
                sMessage.bcc = MailSendUtils.joinAddresses(tryOrNull { message.getRecipients(Message.RecipientType.BCC) })
                sMessage.cc = MailSendUtils.joinAddresses(tryOrNull { message.getRecipients(Message.RecipientType.CC) })
                sMessage.setMsgId(tryOrNull { message.messageID })
                // Only SwitchState.ON marks the message important; any other state leaves it not
                // important.
                val flagState = MailUtils.getFlagState(tryOrNull { message.flags })
                sMessage.updateImportant(flagState == SwitchState.ON)
                // An opened EML message is always stored as unread.
                sMessage.updateSeen(false)
                // Subject, addresses and message id are masked before they reach the verbose log.
                val subjectLog = Logger2.maskString(sMessage.getDisplaySubject())
                val toLog = Logger2.maskEmail(sMessage.to)
                val fromLog = Logger2.maskEmail(sMessage.from)
                val msgIdLog = Logger2.maskString(sMessage.getMsgId())
                Logger2.printLog(Log.VERBOSE, "EMLRenderer", "[eml] s:$subjectLog to:$toLog from:$fromLog msgid:$msgIdLog")
                emitter.onSuccess(sMessage)
            }
            else -> {
                val intent = owner as Intent?
                val context = argument as Activity
                val listener = DispatchLambda(context, intent, emitter, 23)
                var shouldFallbackToDefault = true
                if (intent != null && intent.extras != null) {
                    val extras = intent.extras!!
                    if (extras.containsKey(Intent.EXTRA_STREAM)) {
                        // Several streams arrive as an ArrayList extra. If that is absent, the
                        // single-Uri form is tried, and listOfNotNull turns a missing Uri into an
                        // empty list.
                        val uris = IntentCompat.getParcelableArrayListExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
                        val task = FileAttachInfo.attachUris(
                            context,
                            uris ?: listOfNotNull(IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java))
                        )
                        val doOnNext = FunctionConsumer(16) { listener(it) }
                        // Attach errors fail this emitter while it is still active.
                        val doOnError = FunctionConsumer(17) { emitter.tryOnError(it as Throwable) }
                        task.subscribe(doOnNext, doOnError)
                        // Once attaching starts, the listener is reached through the attach
                        // subscription, so the default empty call below is skipped.
                        shouldFallbackToDefault = false
                    }
                }
                // Reached when the intent is null, has no extras or has no EXTRA_STREAM key.
                if (shouldFallbackToDefault) {
                    listener(emptyList<Any>())
                }
            }
        }
    }
}
