package app.mail.loader

import app.filter2.MailBodyData
import app.filter2.MailBodyTask
import app.folder.DateFormats
import app.folder.RxHelper
import cinnamon.api.CinnamonCallCoroutine
import cinnamon.api.CinnamonClient
import dialog.CustomDialogBuilder
import net.daum.android.mail.read.command.DialogResultListener
import reactive.EmitterAction
import timeout.Emitter

/**
 * Both onResult modes build a list dialog and show it. subscribe builds a plain-text dump of the
 * current message for the emitter.
 */
class ReadMessageInfoTask(
    private val handler: ReadToolbarHandler,
    private val mode: Int
) : DialogResultListener,
    EmitterAction {
    override fun onResult(builder: CustomDialogBuilder) {
        when (mode) {
            0 -> {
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

    override fun subscribe(emitter: Emitter) {
        try {
            val sb = StringBuilder()
            val vm = handler.viewModel
            // The status mask is written in binary, e.g. 5 prints as "101".
            sb.append("SPF:" + vm.getMessage2().receivedSpf).append("\n")
                .append("WhySpam:" + vm.getMessage2().whySpam).append("\n")
                .append("MailStatus:" + vm.getMessage2().mailStatusMask.toString(2)).append("\n")
                .append("Name:" + vm.getMessage2().subject).append("\n")
                .append("MailID:" + vm.getMessage2().mailId).append("\n")
                .append("MessageID:" + vm.getMessage2().msgId).append("\n")
                .append("References:" + vm.getMessage2().references).append("\n")
                .append("In-Reply-To:" + vm.getMessage2().inReplyTo).append("\n")
                .append("getAddressFrom:" + vm.getMessage2().addressFrom).append("\n")
                .append("getTo:" + vm.getMessage2().emailAddressTo).append("\n")
                .append("getUID:" + vm.getMessage2().uid).append("\n")
                .append("getThreadId:" + vm.getMessage2().threadId).append("\n")
                .append("getSize:" + vm.getMessage2().size).append("\n")
                .append("originCode:" + vm.getMessage2().originCode).append("\n")
                .append("isPretend:" + vm.getMessage2().isPretend).append("\n")
                .append("isForged(사칭메일):" + vm.getMessage2().isForged).append("\n")
                .append("sentTime:" + DateFormats.formatDateTime(vm.getMessage2().sentDate)).append("\n")
                .append("receivedTime:" + DateFormats.formatDateTime(vm.getMessage2().receivedDate)).append("\n")
                .append("date:" + DateFormats.formatDateTime(vm.getMessage2().receivedDateFromHeader))
                .append("\n")

            // Only Cinnamon accounts fetch the raw header, with a blocking API call made inside
            // subscribe.
            if (vm.account.isIncomingCinnamon()) {
                val account = vm.account
                // A null mailId is sent as an empty string.
                val id: String = vm.getMessage2().mailId ?: ""
                val header: String = CinnamonClient.callApi(
                    account,
                    CinnamonCallCoroutine(account, id, null, 12),
                    null,
                    null,
                    25
                ) as String? ?: ""
                // Headers end at the first blank line (CRLF CRLF). Without one, at most 1200 chars
                // are kept, e.g. a 3000-char reply shows its first 1200.
                val headerEnd = header.indexOf("\r\n\r\n")
                sb.append("\nheader====\n").append(
                    header.substring(
                        0,
                        if (headerEnd == -1) minOf(1200, header.length) else headerEnd
                    )
                ).append("\n")
            }

            val message = vm.getMessage2()
            sb.append("\ncontent====\n")
                .append(MailBodyTask.loadContent(MailBodyData(message, null).source, message, false) ?: "")
                .append("\n\n")
            emitter.onSuccess(sb.toString())
        } catch (e: Exception) {
            // Any failure, including the API call, goes to the emitter instead of propagating.
            RxHelper.errorSingleIfActive(emitter, e)
        }
    }
}
