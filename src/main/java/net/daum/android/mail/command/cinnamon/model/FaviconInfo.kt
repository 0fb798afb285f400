package net.daum.android.mail.command.cinnamon.model

import qb.c_2

data class FaviconInfo(
    @c_2("filterName")
    val filterName: String = "",

    @c_2("iconUrl")
    val iconUrl: String = "",

    @c_2("filter")
    val filters: MutableList<FaviconDomainModel> = mutableListOf(),
) {
    /**
     * Appends in place, so anyone holding this filters list sees the change.
     */
    fun add(filter: FaviconDomainModel) {
        filters.add(filter)
    }
}
