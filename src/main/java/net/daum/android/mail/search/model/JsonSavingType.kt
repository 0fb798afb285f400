/*
 * Gson shape for saving a search option: folder id plus option bit mask.
 */
package net.daum.android.mail.search.model

import com.google.gson.annotations.SerializedName

data class JsonSavingType(
    @SerializedName("searchFolderId") val searchFolderId: String,
    @SerializedName("option") val option: Int
)
