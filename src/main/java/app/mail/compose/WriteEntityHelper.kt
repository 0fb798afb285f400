/*
 * Derives values for composing and sending from a WriteEntity: its account, its attached message,
 * its body text, a numeric send status and the numeric ids in commandMessageIds. The account is
 * looked up again through AccountManager2 on every access. The send status may call the Cinnamon
 * API through CinnamonClient.
 */
package app.mail.compose

import android.util.Log
import account.AccountManager2
import android.content.Context
import android.text.TextUtils
import app.ui.model.NotModifiedException
import cinnamon.api.CinnamonAccountInfoCall
import cinnamon.api.CinnamonClient
import app.dao.MessageDao
import app.ui.Logger2
import net.daum.android.mail.command.cinnamon.model.settings.MailApiStatusResponse
import net.daum.android.mail.command.cinnamon.model.settings.StatusFlag
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.WriteEntity

class WriteEntityHelper(val entity: WriteEntity) {

    val account: Account?
        get() = AccountManager2.instance.getAccountById(entity.accountId)

    fun getAttachMessage(context: Context): SMessage? {
        return MessageDao.INSTANCE.getMessageById(context, entity.attachMessageId)
    }

    fun getBodyContent(convertHtml: Boolean): String {
        var content = entity.content
        if (convertHtml) {
            val sb = StringBuilder()
            // Runs of CR and LF split the text, so blank lines disappear: "a\r\n\r\nb" becomes
            // <p>a</p><p>b</p>.
            content?.split("[\n\r]+".toRegex())?.forEach {
                sb.append("<p>").append(it).append("</p>")
            }
            content = sb.toString()
        }
        return content
    }

    val sendStatus: Int
        get() {
            // The flags are checked in this order, so a draft that is also marked to-me reports 1.
            when {
                entity.isDraft -> return 1
                entity.isToMe -> return 2
                entity.isReservation -> return 4
            }
            val account = account
            if (account != null && account.isIncomingCinnamon) {
                // 상태 조회에 실패하면 지연 발송 미지원으로 간주
                var response: MailApiStatusResponse? = null
                try {
                    val statusAccount = this.account
                    response = CinnamonClient.callApi(statusAccount, CinnamonAccountInfoCall(account, 1), null, null) as MailApiStatusResponse?
                } catch (e: Throwable) {
                    // NotModifiedException is logged as a warning instead of as an error; either way
                    // the status check continues.
                    if (e is NotModifiedException) {
                        Logger2.printLog(Log.WARN, "extension", "tryOrNull " + e.localizedMessage)
                    } else {
                        Logger2.error("extension", "tryOrNull", e)
                    }
                }
                // With no response, the default flag is false, so the status falls back to 3. Only
                // a response that supports delayed send gives 5.
                if ((response ?: MailApiStatusResponse(StatusFlag(false))).supportDelaySend()) return 5
            }
            return 3
        }

    val commandMessageIdList: List<Long>
        get() {
            if (entity.commandMessageIds.isNullOrEmpty()) return emptyList()
            // Entries that do not parse as Long are dropped, so "4,x,7" gives [4, 7].
            return TextUtils.split(entity.commandMessageIds, ",")?.mapNotNull { it.toLongOrNull() } ?: emptyList()
        }
}
