/*
 * Favicon entry pairing a filter name and icon URL with a mutable list of domain filters, which
 * Gson reads from key filter.
 */
package net.daum.android.mail.command.cinnamon.model

import com.google.gson.annotations.SerializedName

data class FaviconInfo(
    @SerializedName("filterName")
    val filterName: String = "",

    @SerializedName("iconUrl")
    val iconUrl: String = "",

    @SerializedName("filter")
    val filters: MutableList<FaviconDomainModel> = mutableListOf(),
) {
    /**
     * Appends to the same list the filters property exposes, so holders of filters see the change,
     * and duplicates are kept.
     */
    fun add(filter: FaviconDomainModel) {
        filters.add(filter)
    }
}
