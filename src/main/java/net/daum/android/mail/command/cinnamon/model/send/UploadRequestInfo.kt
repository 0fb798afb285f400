/*
 * Ties one attachment to its attach index and composer id for upload, and derives the upload type,
 * path, size and name from the attachment item.
 */
package net.daum.android.mail.command.cinnamon.model.send

import app.ui.FileUtils
import app.write.address.MailSendUtils
import java.text.Normalizer
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.write.model.AttachmentItem

data class UploadRequestInfo(
    val attachIndex: String,
    val composerId: String,
    val attachmentItem: AttachmentItem
) {
    /**
     * Turns a numeric position into the string index with
     * CinnamonSendAttachment.generateAttachIndex.
     */
    constructor(index: Int, composerId: String, attachmentItem: AttachmentItem) : this(
        CinnamonSendAttachment.generateAttachIndex(index), composerId, attachmentItem
    )

    /**
     * Gives "big" when the item is flagged big or its size reaches the account's limit, so a size
     * exactly at the limit is big.
     */
    fun getCinnamonUploadFileType(account: Account): String =
        if (attachmentItem.isBig || size >= MailSendUtils.sizeLimitBytes(account.email)) {
            "big"
        } else {
            "normal"
        }

    val path: String get() = attachmentItem.path
    val size: Long get() = attachmentItem.size
    val name: String
        get() =
            attachmentItem.name.let { n ->
                if (!FileUtils.isPrintableAscii(n) && !Normalizer.isNormalized(n, Normalizer.Form.NFC)) {
                    Normalizer.normalize(n, Normalizer.Form.NFC)
                } else {
                    n
                }
            }
}
