/*
 * Tells DiffUtil how two message lists differ. Rows match by id, and matching rows count as
 * unchanged only when every compared field is equal, including whether the message is selected.
 * Sent-notification messages compare their own field set, chosen by the old item's type.
 */
package app.holder

import androidx.recyclerview.widget.DiffUtil
import app.dialog2.SelectedMessages
import net.daum.android.mail.legacy.model.SMessage
import net.daum.android.mail.legacy.model.daum.DaumSentNotiMessage

/**
 * The constructor takes the new list first and the old list second, the reverse of DiffUtil's
 * old/new method order.
 */
class MessageDiffCallback(
    private val newList: ArrayList<SMessage>,
    private val oldList: ArrayList<SMessage>
) : DiffUtil.Callback() {

    override fun getOldListSize() = oldList.size
    override fun getNewListSize() = newList.size
    override fun areItemsTheSame(oldPosition: Int, newPosition: Int) =
        newList[newPosition].id == oldList[oldPosition].id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val newItem = newList[newItemPosition]
        val oldItem = oldList[oldItemPosition]

        // DiffUtil only calls this for pairs with equal ids, so the new item is assumed to be a
        // DaumSentNotiMessage too; another type there throws ClassCastException.
        if (oldItem is DaumSentNotiMessage) {
            val old = oldItem as DaumSentNotiMessage
            val new = newItem as DaumSentNotiMessage
            // Selection lives in SelectedMessages, not on the message, so a row toggled in or out
            // of the selection counts as changed and is rebound.
            val sameSelection = SelectedMessages.holder.value.contains(new) == SelectedMessages.holder.value.contains(old)
            if (new.accountId != old.accountId || new.subject != old.subject || new.previewTextWithDefault != old.previewTextWithDefault || new.getSendTime() != old.getSendTime() || new.mailStatusMask != old.mailStatusMask || new.isDownloaded != old.isDownloaded || new.mailId != old.mailId || new.getCheckCode() != old.getCheckCode() || !sameSelection || new.isCancelable() != old.isCancelable() || new.msgId != old.msgId) {
                return false
            }
        } else {
            val sameSelection = SelectedMessages.holder.value.contains(newItem) == SelectedMessages.holder.value.contains(oldItem)
            if (newItem.accountId != oldItem.accountId || newItem.folderId != oldItem.folderId || newItem.getUid() != oldItem.getUid() || newItem.mailId != oldItem.mailId || newItem.subject != oldItem.subject || newItem.attachmentCount != oldItem.attachmentCount || newItem.getReceivedDate() != oldItem.getReceivedDate() || newItem.previewTextWithDefault != oldItem.previewTextWithDefault || newItem.mailStatusMask != oldItem.mailStatusMask || newItem.isDownloaded != oldItem.isDownloaded || !sameSelection) {
                return false
            }
        }
        return true
    }

}
