/*
 * Serializable, Gson-mapped attachment description used as a Downloadable. Equality rests on
 * account id, name, download url and message id, while size is mutable and kept out of equals and
 * hashCode.
 */
package app.read2

import app.util2.ViewUtils
import download.Downloadable
import net.daum.android.mail.legacy.model.SMessage
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AttachmentInfo(
    @SerializedName("accountId") val accountId: Long,
    @SerializedName("name") val name: String,
    @SerializedName("downloadUrl") val downloadUrl: String,
    @SerializedName("messageId") val messageId: Long
) : Serializable, Downloadable {

    var size: Long = 0

    fun getUrl(): String = downloadUrl

    /**
     * Takes the account id and message id from the given message.
     */
    constructor(name: String, url: String, message: SMessage) : this(message.accountId, name, url, message.id)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        other ?: return false
        if (other !is AttachmentInfo) return false
        if (name != other.name) return false
        if (downloadUrl != other.downloadUrl) return false
        if (accountId != other.accountId) return false
        return messageId == other.messageId
    }

    /**
     * Hashes the same four fields that equals compares, so equal objects get equal hashes. Leaving
     * size out means changing it does not move an instance within a hash set.
     */
    override fun hashCode(): Int {
        var result = name.hashCode() * 31
        result = ViewUtils.combineStringHash(downloadUrl, result, 31)
        result = ViewUtils.combineLongHash(accountId, result, 31)
        result += messageId.hashCode()
        return result
    }

    override fun toString(): String {
        return "name:${name} size:${size} id:${accountId}-${messageId} url:${downloadUrl}"
    }
}
