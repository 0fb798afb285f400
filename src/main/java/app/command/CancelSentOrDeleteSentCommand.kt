/*
 * Sends one remote request per message id from a list of sent-mail notices, picked by type: type 0
 * cancels delivery to that message's recipients, and any other type deletes the notices
 * themselves. Both paths drop entries that are not DaumSentNotiMessage and remove duplicates. They
 * build a bracketed, comma-separated list of quoted strings as the request parameter. The emitter
 * gets a success count only when the server reports at least one succeeded item, and
 * DefaultStatusException otherwise.
 */
package app.command

import android.util.Log
import cinnamon.api.CinnamonApiCall
import cinnamon.api.CinnamonCallCoroutine
import cinnamon.api.CinnamonClient
import common.tryOrNull
import javax.mail.internet.InternetAddress
import app.ui.Logger2
import net.daum.android.mail.command.cinnamon.model.mail.CinnamonDeleteResult
import net.daum.android.mail.command.cinnamon.model.send.CinnamonCancelSendResult
import net.daum.android.mail.legacy.exception.DefaultStatusException
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.daum.DaumSentNotiMessage
import app.folder.RxHelper
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleEmitter

class CancelSentOrDeleteSentCommand(
    val list: List<Any?>,
    val account: Account?,
    val type: Int
): SingleOnSubscribe<Any> {
    override fun subscribe(emitter: SingleEmitter<Any>) {
        when (type) {
            //메시지 아이디별로 수신자 발송 취소
            0 -> {
                var count = 0

                // Entries that repeat the same msgId and toAddr pair are kept once, so a recipient
                // is not sent twice in one request.
                val lgKeys = list.filterIsInstance<DaumSentNotiMessage>().distinctBy { it.msgId + it.toAddr }
                // Grouping by msgId makes the loop below send one cancel request per message,
                // carrying all of that message's recipients.
                val mapLgKeys = lgKeys
                    .groupBy { it.msgId }

                for (entry in mapLgKeys) {
                    val successAddresses: List<String> = entry.value.flatMap { sentNotiMessage ->
                        tryOrNull { InternetAddress.parse(sentNotiMessage.toAddr).toList() }.orEmpty()
                    }.filter { !it?.address.isNullOrEmpty() }.map { "\"${it.address}\"" }

                    val parameter = successAddresses.joinToString(",").takeIf { it.length > 1 }?.let { "[$it]" } ?: continue
                    Logger2.printLog(Log.INFO, "MessageCommand", "[history] cancelSent key=${entry.key} param=$parameter")
                    val response: CinnamonCancelSendResult? = tryOrNull {
                        CinnamonClient.callApi(account!!, CinnamonApiCall(account!!, entry.key!!, parameter, 3)) as CinnamonCancelSendResult?
                    }
                    // A null response or a null succeeded list adds zero, so a failed group does
                    // not stop the other groups.
                    count += response?.succeeded?.size ?: 0
                }
                // Success needs at least one cancelled recipient across all groups; skipped or
                // failed groups alone end in an error.
                if (count > 0) {
                    emitter.onSuccess(count)
                } else {
                    RxHelper.errorSingleIfActive(emitter, DefaultStatusException())
                }
            }

            //보낸 메일 알림 삭제
            else -> {
                val msgIds = list.filterIsInstance<DaumSentNotiMessage>().distinctBy { it.msgId }
                // Message ids m1 and m2 become ["m1","m2"], sent as one delete request.
                val param = msgIds.map { "\"${it.msgId}\"" }.reduce { acc, s -> "$acc,$s" }?.takeIf { it.length > 1 }?.let { "[$it]" }
                val cinnamonDeleteResult: CinnamonDeleteResult? = param?.let { messageId ->
                    Logger2.printLog(Log.INFO, "MessageCommand", "[history] deleteSentNoti param=$messageId")
                    // A null account leaves the result null, which ends in DefaultStatusException
                    // below.
                    account?.let {
                        tryOrNull {
                            CinnamonClient.callApi(it, CinnamonCallCoroutine(15, it, messageId)::runCall) as CinnamonDeleteResult?
                        }
                    }
                }
                // The success value is the number of notices the server reports as deleted.
                cinnamonDeleteResult?.succeeded?.let {
                    if (it.isNotEmpty()) {
                        emitter.onSuccess(it.size)
                    } else {
                        RxHelper.errorSingleIfActive(emitter, DefaultStatusException())
                    }
                } ?: run {
                    RxHelper.errorSingleIfActive(emitter, DefaultStatusException())
                }
            }
        }
    }
}
