/*
 * Holds the options for one download (notification policy, success and error toasts, copying to
 * external storage, and overwriting a file of the same name) in a form Gson reads and writes and
 * Java serialization can carry. The error-toast flag is stored under the JSON key
 * "silentDownload".
 */
package app.download3

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DownloadParam(
    @field:SerializedName("useNotification")
    private val useNotification: DownloadPolicy,
    @field:SerializedName("showSuccessToast")
    private val showSuccessToast: Boolean,
    @field:SerializedName("silentDownload")
    private val showErrorToast: Boolean,
    @field:SerializedName("copySDCard")
    private val copySDCard: Boolean,
    @field:SerializedName("sameOverwrite")
    private val sameOverwrite: Boolean
) : Serializable {

    fun isCopySDCard(): Boolean {
        return copySDCard
    }

    /**
     * Leaves out the toast flags. For a policy that prints as P, with copySDCard true and
     * sameOverwrite false, the result is "P external newfile".
     */
    fun describe() = StringBuilder().also { builder ->
        builder.append(useNotification)
        builder.append(" ")
        builder.append(if (copySDCard) "external" else "internal")
        builder.append(" ")
        builder.append(if (this.sameOverwrite) "overwrite" else "newfile")
    }.toString()

    fun isSameOverwrite(): Boolean {
        return sameOverwrite
    }

    /**
     * The four-flag form sets sameOverwrite to false, so describe() reports newfile.
     */
    constructor(
        useNotification: DownloadPolicy,
        showSuccessToast: Boolean,
        showErrorToast: Boolean,
        copySDCard: Boolean
    ) : this(
        useNotification, showSuccessToast,
        showErrorToast, copySDCard, false
    )

    fun isShowErrorToast(): Boolean {
        return showErrorToast
    }

    fun isShowSuccessToast(): Boolean {
        return showSuccessToast
    }

    fun getUseNotification(): DownloadPolicy {
        return useNotification
    }
}
