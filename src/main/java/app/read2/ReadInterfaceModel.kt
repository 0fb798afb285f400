/*
 * Read info for an ordinary list read, built from extras. The selected message is loaded from the
 * database by messageId, and the list comes from the messageIds parcelable array. The position is
 * the selected message's index in the list, or 0 when it is absent because -1 is coerced.
 * toObservable simply emits this object.
 */
package app.read2

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import app.dao.MessageDao
import app.mail.util.MailUtils
import io.reactivex.Single
import net.daum.android.mail.legacy.exception.DefaultStatusException
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.read.model.ReadMailItemInfo
import unnamed.CommonUtils

class ReadInterfaceModel(extras: Bundle) : ReadInfo(extras) {

    private val selectedMessage: SMessage
    private val items: MutableList<ReadMailItemInfo>
    private val position: Int

    override fun getItems(): List<ReadMailItemInfo> = items

    override fun getPosition(): Int = position

    override fun getMessageType(): Int = 1

    override fun getSelectedMessage(): SMessage = selectedMessage

    override fun toObservable(context: Context): Single<*> = Single.just(this)

    override fun toString(): String = "[ReadInterfaceModel] selectedMessage=$selectedMessage list=${items.size}"

    init {
        val mailDatabase = MessageDao.instance
        val selectedMessageDao = mailDatabase.getMessageById(MailUtils.getApplicationInstance(), extras.getLong("messageId", -1L))
        // An unknown or missing id, which defaults to -1, throws, and the exception message
        // carries the id.
        selectedMessage = selectedMessageDao ?: throw DefaultStatusException(CommonUtils.concatStrLong("message_id:", extras.getLong("messageId", -1L)))

        // From UPSIDE_DOWN_CAKE the typed getParcelableArray is used, and earlier the untyped one.
        val messageIds: Array<out Parcelable?>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) extras.getParcelableArray("messageIds", ReadMailItemInfo::class.java)
        else extras.getParcelableArray("messageIds")
        // Entries that are not ReadMailItemInfo are dropped. Only a missing array throws, while an
        // empty one yields an empty list.
        items = messageIds
            ?.mapNotNull { it as? ReadMailItemInfo }
            ?.toMutableList()
            ?: throw DefaultStatusException()
        // The page of the selected message among the list's messages.
        position = items.indexOfFirst { it.messageId == selectedMessage.id }.coerceAtLeast(0)
    }
}
