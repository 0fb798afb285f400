/*
 * Builds the read model for one sent-mail receipt from the extras Bundle: the init block fills a
 * DaumSentNotiMessage from the extras, stores it in the shared companion cache and keeps it as the
 * selected message. toObservable then puts that message into the item list and emits it, so
 * getItems stays empty until the Single is subscribed. A missing "mid", "toAddr" or "id" extra
 * throws DefaultStatusException during construction.
 */
package app.read2

import android.content.Context
import android.os.Bundle
import net.daum.android.mail.legacy.exception.DefaultStatusException
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.daum.DaumSentNotiMessage
import io.reactivex.Single

class SentNotiReadModel(extras: Bundle) : ReadInfo(extras) {
    val uid = extras.getLong("uid")
    val mailId = extras.getString("mid") ?: throw DefaultStatusException()

    private val messageList = ArrayList<SMessage>()

    override fun getItems(): List<SMessage> = messageList

    val readType: Int = 2

    /** The list holds the one selected receipt, so its position is 0. */
    override fun getPosition(): Int = 0

    override fun getMessageType(): Int = readType

    override fun getSelectedMessage(): SMessage {
        return daumSelectedMessage
    }

    val daumSelectedMessage: DaumSentNotiMessage

    override fun toObservable(context: Context): Single<SMessage> {
        return Single.create {
            val selectMessage = daumSelectedMessage
            // Clearing before adding keeps exactly one entry however often the Single runs.
            messageList.clear()
            messageList.add(selectMessage)
            it.onSuccess(selectMessage)
        }
    }

    override fun toString(): String {
        return "[SentNotiReadInterfaceModel] selectedMessage=${daumSelectedMessage} list=${messageList.size}"
    }

    companion object {
        // accountId_mailId 를 키로 하는 선택 메시지 캐시
        @JvmField
        val sentMessageCache = LinkedHashMap<String, DaumSentNotiMessage>()
    }

    init {
        val message = DaumSentNotiMessage().apply {
            accountId = account.id
            mailId = extras.getString("mid") ?: throw DefaultStatusException()
            toAddr = extras.getString("toAddr") ?: throw DefaultStatusException()
            msgId = extras.getString("id") ?: throw DefaultStatusException()
            checkCode = extras.getChar("checkCode")
            isCancelable = extras.getBoolean("cancelable")
        }
        // The same account and mail id pair replaces the earlier entry, and nothing here ever
        // removes entries.
        sentMessageCache["${message.accountId}_${message.mailId}"] = message
        daumSelectedMessage = message
    }
}
