/*
 * Holds an error's code, message and umap string, where getWWLName returns the part of umap before
 * its first dot.
 */
package net.daum.android.mail.command.cinnamon.model.notice

import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName

data class CaptainErrorInfo(
    @SerializedName("code") val code: Int = 200,
    @SerializedName("message") val message: String = "",
    @SerializedName("umap") val umap: String = ""
) : BaseResponse() {

    fun getWWLName(): String {
        // For "a.b.c" this gives "a", and a string without dots, including an empty one, comes
        // back whole.
        return umap.split(".").firstOrNull() ?: ""
    }
}
