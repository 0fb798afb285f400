package net.daum.android.mail.command.cinnamon.model.notice

import net.daum.android.mail.backend.model.base.BaseResponse
import com.google.gson.annotations.SerializedName as JsonField

data class CaptainErrorInfo(
    @JsonField("code") val code: Int = 200,
    @JsonField("message") val message: String = "",
    @JsonField("umap") val umap: String = ""
) : BaseResponse() {

    fun getWWLName(): String {
        // Returns the text before the first dot, e.g. "a.b" gives "a". An empty umap gives "".
        return umap.split(".").firstOrNull() ?: ""
    }
}
