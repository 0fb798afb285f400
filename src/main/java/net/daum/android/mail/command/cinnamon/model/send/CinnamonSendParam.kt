/*
 * Gathers everything for one send or draft save: subject, body, sender, the to, cc and bcc lists,
 * attachments, composer data and extra options, with isDraft telling the two apart.
 */
package net.daum.android.mail.command.cinnamon.model.send

data class CinnamonSendParam(
    val subject: String,
    val contents: String,
    val from: CinnamonSendAddress,
    val toList: List<CinnamonSendAddress>,
    val ccList: List<CinnamonSendAddress>,
    val bccList: List<CinnamonSendAddress>,
    val attachments: List<CinnamonSendAttachment>,
    val composerTime: String,
    val composerId: String,
    val optionalData: SendOptionalData,
    val isDraft: Boolean
)
