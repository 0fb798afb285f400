/*
 * Loads one page of sent-notification mail as a Single. Each mail becomes one DaumSentNotiMessage
 * per recipient. When there are results, it stores the total and posts a folder-count message
 * before emitting the list. As an insets listener, the same three constructor values mean other
 * things: account must be a MarginLayoutParams, and offset and limit are base margins.
 */
package app.ui2

import android.os.Message
import android.view.View
import android.view.ViewGroup
import app.error2.UnknownException
import app.folder2.SFolderFactory
import app.folder.RxHelper
import app.ui.Logger2
import app.ui.model.NotModifiedException
import cinnamon.api.CinnamonClient
import cinnamon.api.SentNotiListAction
import io.reactivex.SingleEmitter
import mail.sync.request.EventBus
import mail.sync4.MailHelper
import mail.util.MailUtils
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonRecipient
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonSentNotiMail
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonSentNotiMailList
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.daum.DaumSentNotiMessage
import net.daum.android.mail.legacy.model.folder.daum.DaumSentFolder
import androidx.core.view.WindowInsetsCompat
import app.ui.LogHelper

class SentNotiLoader(
    private val account: Any,
    private val offset: Int,
    private val limit: Int
) : androidx.core.view.OnApplyWindowInsetsListener, io.reactivex.SingleOnSubscribe<Any> {

    override fun subscribe(emitter: SingleEmitter<Any>) {
        val acc = account as Account
        val messages = ArrayList<DaumSentNotiMessage>()

        // If the check fails, the emitter gets an error (only while still active) and nothing else
        // is emitted.
        if (!MailUtils.blockingCheck(3L)) {
            RxHelper.errorSingleIfActive(emitter, UnknownException("syncSentNotiList fail"))
            return
        }

        // Failures are only logged; the response then stays null
        var response: CinnamonSentNotiMailList? = null
        try {
            response = CinnamonClient.callApi(
                acc,
                SentNotiListAction(acc, offset, limit)
            ) as CinnamonSentNotiMailList?
        } catch (e: Throwable) {
            // A NotModifiedException is logged with its message only, and any other throwable is
            // logged with the exception itself.
            if (e is NotModifiedException) {
                LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
            } else {
                Logger2.error("extension", "tryOrNull", e)
            }
        }

        // A null response or a total of 0 skips the count update and the event. Mails with no
        // recipients add nothing, so 2 mails with 3 and 1 recipients give 4 messages.
        if (response != null && response.total > 0L) {
            response.list.forEach { mail: CinnamonSentNotiMail ->
                if (mail.recipients.isNotEmpty()) {
                    mail.recipients.forEach { recipient: CinnamonRecipient ->
                        val msg = DaumSentNotiMessage()
                        // Cancelable, address, check status and check time come from the
                        // recipient. The rest comes from the mail, and each message gets the full
                        // recipient list.
                        msg.setCancelable(recipient.cancelable)
                        msg.subject = mail.subject
                        msg.mailId = mail.mailId
                        // Called on SMessage: through the Java subclass Kotlin hides the setter
                        // behind SMessage's private msgId.
                        (msg as SMessage).setMsgId(mail.id)
                        msg.setToAddr(recipient.toAddr)
                        msg.setToName(recipient.toName)
                        msg.setSendTime(mail.sendTime)
                        msg.setCheckCode(DaumSentNotiMessage.convertCheckStatusToCode(recipient.checkStatus))
                        msg.setCheckTime(recipient.checkTime)
                        msg.setRecipients(mail.recipients)
                        messages.add(msg)
                    }
                }
            }

            acc.settings.setSpecialFolderTotalCount("CMAIL", response.total.toInt())
            val msg = Message.obtain()
            msg.what = 221
            // The bundle carries the sent folder's id, the total and the account id.
            msg.data = MailHelper.folderCountBundle(
                SFolderFactory.idOf(DaumSentFolder::class.java),
                response.total.toInt(),
                acc.id,
                0L,
                0
            )
            EventBus.post(msg)
        }

        // An API failure still ends in success, with an empty list.
        emitter.onSuccess(messages)
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        (account as ViewGroup.MarginLayoutParams).apply {
            // With offset 16 and a left inset of 24, leftMargin becomes 40. The insets are
            // returned unconsumed.
            leftMargin = offset + insets.systemWindowInsetLeft
            rightMargin = limit + insets.systemWindowInsetRight
        }
        return insets
    }
}
