/*
 * Gson-mapped favicon filter rule of four strings (type, domain, email, subject), each empty by
 * default when built in Kotlin.
 */
package net.daum.android.mail.command.cinnamon.model

import com.google.gson.annotations.SerializedName

data class FaviconDomainModel(
    @SerializedName("type")
    val type: String = "",
    @SerializedName("domain")
    val domain: String = "",
    @SerializedName("email")
    val email: String = "",
    @SerializedName("subject")
    val subject: String = "",
)
