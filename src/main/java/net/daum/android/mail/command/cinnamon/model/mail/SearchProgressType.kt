/*
 * Carries the offset to resume a search and a last-search flag.
 */
package net.daum.android.mail.command.cinnamon.model.mail

data class SearchProgressType(
    val nextOffset: String,
    val lastSearch: Boolean
)
