package net.daum.android.mail.command.cinnamon.model

import qb.c_2

/**
 * Every field defaults to an empty string, so a no-argument instance is valid.
 */
data class FaviconDomainModel(
    @c_2("type")
    val type: String = "",
    @c_2("domain")
    val domain: String = "",
    @c_2("email")
    val email: String = "",
    @c_2("subject")
    val subject: String = "",
)
