/*
 * Supplies the notification text for one save or send in progress, with the wording picked by
 * statusType and by isDraft(). The byte-progress constructor fixes the type at 5 and stores the
 * byte counts. computePercent turns those counts into the subtext and the count, and every other
 * type reports no subtext and a count of -1. getTarget and getTitle both reuse getSubtitle, so all
 * text follows the same type.
 */
package app.send.progress

import android.content.Context
import androidx.core.app.NotificationCompat
import app.ui.FileUtils
import app.util2.ViewUtils
import content.CountedItem
import net.daum.android.mail.R
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.WriteEntity
import unnamed.CommonUtils

class WriteProgressItem : SendNotification, CountedItem {

    // 1 ready, 2 attachment download, 3 in progress, 4 complete, 5 byte progress, 6 saved to sent folder
    private var statusType: Int = 0
    private var transferredBytes: Long = 0
    private var totalBytes: Long = 0

    constructor(context: Context, account: Account, entity: WriteEntity, statusType: Int) : super(context, account, entity) {
        this.statusType = statusType
    }

    /** Byte progress (type 5): transferredBytes of totalBytes. */
    constructor(context: Context, account: Account, entity: WriteEntity, transferredBytes: Long, totalBytes: Long) : super(context, account, entity) {
        this.statusType = 5
        this.transferredBytes = transferredBytes
        this.totalBytes = totalBytes
    }

    /**
     * Types outside 1 to 6, including the default 0, throw. An item built with such a type
     * therefore fails on any call that reaches the subtitle, including getTarget.
     */
    override fun getSubtitle(): CharSequence = when (statusType) {
        1 -> getString(if (isDraft()) R.string.write_status_save_ready else R.string.write_status_send_ready)
        2 -> getString(R.string.write_status_download_attach)
        3 -> getString(if (isDraft()) R.string.write_status_save_ing else R.string.write_status_send_ing)
        // Type 5 shows raw sizes, such as transferred over total; the percentage goes to the
        // subtext instead.
        5 -> ViewUtils.concat3(FileUtils.formatSize(transferredBytes), " / ", FileUtils.formatSize(totalBytes))
        4 -> getString(if (isDraft()) R.string.write_status_save_complete else R.string.write_status_send_complete)
        6 -> getString(R.string.write_status_save_sent_folder)
        else -> throw IllegalArgumentException("check arguments, type is not allowed.")
    }

    override fun getSubText(): CharSequence? = if (statusType == 5) computePercent().toString() + "%" else null

    override fun getDescription(): CharSequence? = CommonUtils.concatTwo(getString(if (isDraft()) R.string.notification_ing_save else R.string.notification_ing_send),
        getSubjectOrDefault())

    override fun getCount(): Int = if (statusType == 5) computePercent() else -1

    override fun getTarget(): NotificationCompat.Style =
        NotificationCompat.BigTextStyle().setBigContentTitle(getDescription()).setSummaryText(getSubText()).bigText(getSubtitle())

    /**
     * Only the in-progress type repeats its subtitle as the title.
     */
    override fun getTitle(): CharSequence? = if (statusType == 3) getSubtitle() else null

    override fun getWhen(): Long = 0

    /**
     * For example, 512 of 2048 bytes gives 25. A total under 1 gives 0, and more bytes transferred
     * than the total is capped at 100. The float result is truncated, so 2047 of 2048 shows 99.
     */
    fun computePercent(): Int = if (totalBytes < 1) 0 else {
        if (transferredBytes > totalBytes) {
            100
        } else {
            (transferredBytes.toFloat() / totalBytes.toFloat() * 100).toInt()
        }
    }

    override fun refresh() = Unit

}
