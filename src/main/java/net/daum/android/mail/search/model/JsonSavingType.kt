package net.daum.android.mail.search.model

import json.JsonField

/**
 * toJson writes and fromJson reads through this type.
 */
data class JsonSavingType(
    @JsonField("searchFolderId") val searchFolderId: String,
    @JsonField("option") val option: Int
)
