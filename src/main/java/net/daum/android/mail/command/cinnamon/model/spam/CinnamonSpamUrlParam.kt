/*
 * Holds URLs for a spam request; public callers cannot change type from "hash".
 */
package net.daum.android.mail.command.cinnamon.model.spam

data class CinnamonSpamUrlParam private constructor(
    val urls: List<String> = emptyList(),
    val type: String = "hash") {

    constructor(urls: List<String>) : this(urls, "hash")
}
