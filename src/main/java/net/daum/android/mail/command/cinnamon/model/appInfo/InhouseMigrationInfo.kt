/*
 * Gson-mapped migration settings: a timestamp string plus the incoming and SMTP server host,
 * security mode and port.
 */
package net.daum.android.mail.command.cinnamon.model.appInfo

import com.google.gson.annotations.SerializedName
import net.daum.android.mail.backend.model.base.BaseResponse

/**
 * Every parameter has a default, so a response that lacks a field still gets the values shown: SSL
 * on port 993 for incoming and SSL on port 465 for SMTP.
 */
data class InhouseMigrationInfo(
    @SerializedName("inhouseDaumDeprecatedDate")
    val inhouseDaumDeprecatedDate: String = "20220925200000",
    @SerializedName("incomingHost")
    val incomingHost: String = "imap.mailservice.example",
    @SerializedName("incomingSecurity")
    val incomingSecurity: String = "ssl",
    @SerializedName("incomingPort")
    val incomingPort: Int = 993,
    @SerializedName("smtpHost")
    val smtpHost: String = "smtp.mailservice.example",
    @SerializedName("smtpSecurity")
    val smtpSecurity: String = "ssl",
    @SerializedName("smtpPort")
    val smtpPort: Int = 465
) : BaseResponse()
