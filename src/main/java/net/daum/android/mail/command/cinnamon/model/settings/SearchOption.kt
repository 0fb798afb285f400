/*
 * Lunar search is supported only when suggest holds exactly one "all" entry.
 */
package net.daum.android.mail.command.cinnamon.model.settings

data class SearchOption(var criteria: SearchOptionDetail? = null) {
    fun isSupportLunar(): Boolean = criteria?.suggest?.filter { it == "all" }?.size == 1
}
