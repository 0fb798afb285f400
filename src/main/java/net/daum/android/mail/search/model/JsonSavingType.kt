package net.daum.android.mail.search.model

import com.google.gson.annotations.SerializedName as JsonField

/**
 * toJson writes and fromJson reads through this type.
 */
data class JsonSavingType(
    @JsonField("searchFolderId") val searchFolderId: String,
    @JsonField("option") val option: Int
)
