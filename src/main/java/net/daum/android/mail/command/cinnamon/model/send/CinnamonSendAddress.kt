/*
 * Holds one mail address and its display name, both empty by default.
 */
package net.daum.android.mail.command.cinnamon.model.send

data class CinnamonSendAddress(
    val name: String = "",
    val addr: String = ""
)
