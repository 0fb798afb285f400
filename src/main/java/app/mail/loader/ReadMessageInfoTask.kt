/*
 * Builds a plain-text diagnostic dump of the open message as an Rx Single, and separately shows a
 * list dialog when a builder result arrives. subscribe reads everything from handler.viewModel. It
 * writes fixed message fields one per line, then the raw header fetched through CinnamonClient for
 * incoming-Cinnamon accounts, then the loaded body, and emits the joined text once. onResult does
 * not depend on subscribe and only touches handler.dialogManager.
 */
package app.mail.loader

import app.ui.MessageUtils
import app.folder.DateFormats
import app.folder.RxHelper
import cinnamon.api.CinnamonCallCoroutine
import cinnamon.api.CinnamonClient
import dialog.CustomDialogBuilder
import app.command.ResultListener
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleEmitter

/**
 * mode is read only by onResult; subscribe ignores it.
 */
class ReadMessageInfoTask(
    private val handler: ReadToolbarHandler,
    private val mode: Int
) : ResultListener,
    SingleOnSubscribe<Any> {
    override fun onResult(builder: CustomDialogBuilder) {
        when (mode) {
            0 -> {
                // Either mode assigns the builder's list dialog to the manager before calling
                // showDialog on it.
                handler.dialogManager.dialog = builder.createListDialog()
                handler.dialogManager.showDialog()
                return
            }

            else -> {
                handler.dialogManager.dialog = builder.createListDialog()
                handler.dialogManager.showDialog()
                return
            }
        }
    }

    override fun subscribe(emitter: SingleEmitter<Any>) {
        try {
            val sb = StringBuilder()
            val vm = handler.viewModel
            // Each entry is Label:value plus a newline, and a null field prints as null.
            // mailStatusMask is written in base 2, so a mask of 5 appears as 101.
            sb.append("SPF:" + vm.message.getReceivedSpf()).append("\n")
                .append("WhySpam:" + vm.message.whySpam).append("\n")
                .append("MailStatus:" + vm.message.mailStatusMask.toString(2)).append("\n")
                .append("Name:" + vm.message.subject).append("\n")
                .append("MailID:" + vm.message.mailId).append("\n")
                .append("MessageID:" + vm.message.getMsgId()).append("\n")
                .append("References:" + vm.message.references).append("\n")
                .append("In-Reply-To:" + vm.message.inReplyTo).append("\n")
                .append("getAddressFrom:" + vm.message.addressFrom).append("\n")
                .append("getTo:" + vm.message.emailAddressTo).append("\n")
                .append("getUID:" + vm.message.getUid()).append("\n")
                .append("getThreadId:" + vm.message.getThreadId()).append("\n")
                .append("getSize:" + vm.message.size).append("\n")
                .append("originCode:" + vm.message.originCode).append("\n")
                .append("isPretend:" + vm.message.isPretend).append("\n")
                .append("isForged(사칭메일):" + vm.message.isForged).append("\n")
                .append("sentTime:" + DateFormats.formatDateTime(vm.message.sentDate)).append("\n")
                .append("receivedTime:" + DateFormats.formatDateTime(vm.message.getReceivedDate())).append("\n")
                .append("date:" + DateFormats.formatDateTime(vm.message.getReceivedDateFromHeader()))
                .append("\n")

            if (vm.account.isIncomingCinnamon()) {
                val account = vm.account
                // A null mailId is sent as an empty id rather than skipping the call.
                val id: String = vm.message.mailId ?: ""
                // A null result becomes an empty header. A non-String result fails the cast and is
                // reported through the catch below.
                val header: String = CinnamonClient.callApi(
                    account,
                    CinnamonCallCoroutine(12, account, id)::runCall
                ) as String? ?: ""
                // Keeps only the header block by cutting at the first CRLF CRLF, so a separator at
                // index 500 keeps chars 0 to 499. With no separator at most 1200 chars are kept:
                // 3000 chars are cut to 1200, and an empty header stays empty.
                val headerEnd = header.indexOf("\r\n\r\n")
                sb.append("\nheader====\n").append(
                    header.substring(
                        0,
                        if (headerEnd == -1) minOf(1200, header.length) else headerEnd
                    )
                ).append("\n")
            }

            val message = vm.message
            // A null body is appended as empty, so the content section is still emitted.
            sb.append("\ncontent====\n")
                .append(MessageUtils.loadMessageBody(message) ?: "")
                .append("\n\n")
            emitter.onSuccess(sb.toString())
        } catch (e: Exception) {
            // Any Exception from the getters, the API call or body loading goes to
            // RxHelper.errorSingleIfActive instead of escaping subscribe.
            RxHelper.errorSingleIfActive(emitter, e)
        }
    }
}
