package net.daum.android.mail.command.cinnamon.model.appInfo

import com.google.gson.annotations.SerializedName as JsonField
import net.daum.android.mail.backend.model.base.BaseResponse

/**
 * Ports 993 and 465 are the standard implicit-TLS ports for IMAP and SMTP, which matches the
 * default "ssl" security on both.
 */
data class InhouseMigrationInfo(
    @JsonField("inhouseDaumDeprecatedDate")
    val inhouseDaumDeprecatedDate: String = "20220925200000",
    @JsonField("incomingHost")
    val incomingHost: String = "imap.mailservice.example",
    @JsonField("incomingSecurity")
    val incomingSecurity: String = "ssl",
    @JsonField("incomingPort")
    val incomingPort: Int = 993,
    @JsonField("smtpHost")
    val smtpHost: String = "smtp.mailservice.example",
    @JsonField("smtpSecurity")
    val smtpSecurity: String = "ssl",
    @JsonField("smtpPort")
    val smtpPort: Int = 465
) : BaseResponse()
