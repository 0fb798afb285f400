/*
 * Helpers for sending mail: joining and parsing address lists, per-domain size limits and their
 * labels, MIME type choice for attachments, JavaMail session setup from an account's SMTP
 * settings, and turning a WriteEntity's To, CC or BCC text into send addresses. The object has no
 * fields, so each call works only from its arguments, the account and app-wide settings.
 * getRecipients throws TypedException when a field yields no usable address.
 */
package app.write.address

import android.util.Log
import app.attachment.Attachment
import app.error.TypedException
import app.mail.util.MailUtils
import app.ui.FileUtils
import app.ui.Logger2
import app.ui.MailStringUtils
import app.view.animation.maskString
import account.login.shouldRefreshToken
import net.daum.android.mail.MailApplication
import net.daum.android.mail.command.cinnamon.model.send.CinnamonSendAddress
import net.daum.android.mail.legacy.model.Account
import net.daum.android.mail.legacy.model.WriteEntity
import java.io.UnsupportedEncodingException
import java.util.Properties
import javax.mail.Address
import javax.mail.Session
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeUtility

object MailSendUtils {

    fun joinAddresses(addresses: Array<Address>?): String {
        if (addresses != null) {
            var addressString = ""
            for (address in addresses) {
                try {
                    val decoded = MimeUtility.decodeText(address.toString())
                    addressString = addressString + decoded
                    addressString = addressString + ","
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                    // If decoding fails, the address's undecoded text is used instead, so no entry
                    // is lost.
                    addressString = "" + addressString + address + ","
                }

            }
            if (addressString.length > 0) {
                return addressString.substring(0, addressString.length - 1)
            }
        }
        return ""
    }

    /**
     * Returns null rather than an empty array when the text holds no address.
     */
    fun parseAddresses(addressStr: String): Array<InternetAddress>? {
        val addresses = MailStringUtils.parseAddresses(addressStr)
        if (addresses.size == 0) {
            return null
        }
        // Re-encode each personal name as UTF-8
        for (address in addresses) {
            address.setPersonal(address.getPersonal(), "utf-8")
        }
        return addresses
    }

    /**
     * Matches case-sensitively on the address ending. naver.com and nate.com get 10 × 1024 × 1024
     * = 10,485,760 bytes, and every other address gets 25 × 1024 × 1024 = 26,214,400 bytes.
     * sizeLimitLabel repeats these rules as text, so the two must change together.
     */
    fun sizeLimitBytes(email: String): Long {
        if (email.endsWith("@naver.com") || email.endsWith("@nate.com")) {
            return 10L * 1024 * 1024
        } else if (email.endsWith("@daum.net") || email.endsWith("@hanmail.net") || email.endsWith("@kakaocorp.com")) {
            return 25L * 1024 * 1024
        }
        return 25L * 1024 * 1024
    }

    /**
     * Builds a new JavaMail Session, not a connected transport, from the account's SMTP host,
     * port, security type and credentials.
     */
    fun createSmtpTransport(account: Account,
                            isDraft: Boolean): Session {
        val props = Properties()
        val appContext = MailUtils.getApplicationInstance().applicationContext
        // The refresh runs before smtpPassword is read further down.
        if (account.isGmailWithToken && shouldRefreshToken(
                account,
                false)) {
            account.refresh(
                appContext)
        }
        // This is a JVM-wide system property, set only for drafts and not cleared here, so it
        // stays in effect for every later session in the process.
        if (isDraft) {
            System.setProperty(
                "mail.mime.multipart.allowempty",
                "true")
        }
        val smtpSecurity: String? = account.smtpSecurity
        val security =
            mail.util.MailUtils.parseSecurityType(smtpSecurity)
        Logger2.printLog(
            Log.VERBOSE,
            "SendUtils",
            "[send] security:$security")
        // Branches on the enum's ordinal, so the order of the security type's constants decides
        // the branch. Any ordinal other than 0, 1 or 2 adds no SSL or STARTTLS property.
        when (security.ordinal) {
            // SSL
            0 -> {
                props.put("mail.smtp.ssl.enable", "true")
                props.put(
                    "mail.smtp.socketFactory.class",
                    "javax.net.ssl.SSLSocketFactory")
            }
            // STARTTLS
            1 -> {
                props.put("mail.smtp.starttls.enable", "true")
            }
            // STARTTLS with XOAUTH2
            2 -> {
                // JavaMail's own XOAUTH2 login: the SMTP password is sent as the access token.
                props.setProperty("mail.smtp.auth.mechanisms", "XOAUTH2")
                props.setProperty("mail.smtp.starttls.enable", "true")
                props.setProperty("mail.smtp.starttls.required", "true")
                props.setProperty("mail.smtp.sasl.enable", "false")
                props.setProperty("mail.smtp.sasl.mechanisms", "XOAUTH2")
                props.put("mail.imaps.sasl.mechanisms.oauth2.oauthToken",
                    account.smtpPassword.toString())
            }
            else -> {
            }
        }
        props.put("mail.transport.protocol", "smtp")
        props.put("mail.smtp.host", account.smtpHost)
        props.put("mail.smtp.port", account.smtpPort.toString())
        props.put("mail.smtp.socketFactory.port",
            account.smtpPort.toString())
        props.put("mail.from", account.email.toString())
        val smtpSession: Session
        // Authentication is switched on only when the account has an SMTP user id. Otherwise the
        // session has no authenticator and mail.smtp.auth stays unset.
        if (account.smtpUserid != null) {
            props.put("mail.smtp.auth", "true")
            val userId = account.smtpUserid
            val password: String = account.smtpPassword
            Logger2.printLog(
                Log.VERBOSE,
                "SendUtils",
                "[send] userId:" + userId + " token:" + password.maskString())
            val authenticator = PasswordAuthenticator(userId, password)
            smtpSession = Session.getInstance(props,
                authenticator)
        } else {
            smtpSession = Session.getInstance(props)
        }
        val isLogOn = MailApplication.debugForceLog
        synchronized(smtpSession) {
            smtpSession.debug = isLogOn
        }
        return smtpSession
    }

    /**
     * Text form of sizeLimitBytes with the same suffix rules, used for the MaxSizeException
     * message.
     */
    fun sizeLimitLabel(email: String): String {
        if (email.endsWith("@naver.com") || email.endsWith("@nate.com")) {
            return "10MB"
        } else if (email.endsWith("@daum.net") || email.endsWith("@hanmail.net") || email.endsWith("@kakaocorp.com")) {
            return "25MB"
        }
        return "25MB"
    }

    /**
     * Archive types are sent as octet-stream; an unknown type falls back to the attachment's own content type.
     */
    fun resolveMimeType(name: String, attachmentItem: Attachment?): String {
        return when (val mimeType = FileUtils.getMimeType(name)) {
            "application/zip" -> "application/octet-stream"
            "application/gzip" -> "application/octet-stream"
            "*/*" -> if (attachmentItem != null
                && attachmentItem.isInline
                && (attachmentItem.contentType.isEmpty() || attachmentItem.contentType == "application/octet-stream")) {
                "image/jpeg"
            } else {
                if (attachmentItem != null
                    && attachmentItem.contentType != null
                    && attachmentItem.contentType.isNotEmpty()) {
                    attachmentItem.contentType
                } else "application/octet-stream"
            }
            "application/x-bzip" -> "application/octet-stream"
            "application/x-bzip2" -> "application/octet-stream"
            "application/x-7z-compressed" -> "application/octet-stream"
            else -> mimeType!!
        }
    }

    fun getRecipients(entity: WriteEntity,
                      type: RecipientType): ArrayList<CinnamonSendAddress> {
        val addressList = ArrayList<CinnamonSendAddress>()
        val addresses = when (type) {
            RecipientType.TO -> entity.to ?: ""
            RecipientType.CC -> entity.cc ?: ""
            RecipientType.BCC -> entity.bcc ?: ""
        }
        // Blank CC or BCC returns an empty list with no error; a blank To goes on to the check at
        // the end.
        if (type != RecipientType.TO && addresses.trim().isEmpty()) {
            return addressList
        }
        val addressArray =
            MailStringUtils.parseAddresses(
                addresses)
        for (addr in addressArray) {
            // Entries that fail isValidEmail are dropped without error.
            if (EmailUtils.isValidEmail(
                    addr.address)) {
                // The display name falls back to the address itself.
                val personal = addr.getPersonal() ?: addr.address
                val emailAddress = addr.address
                addressList.add(
                    CinnamonSendAddress(
                        personal,
                        emailAddress))
            }
        }
        // The list is empty here, so the second test reduces to "type is not TO, or the entity is
        // not a draft". A draft's To may end up empty. A non-draft's To, or a CC or BCC with text
        // but no valid address, throws with the raw text and the type.
        if (addressList.isEmpty() && (!addressList.isEmpty() || type != RecipientType.TO || !entity.isDraft)) {
            throw TypedException(addresses, type)
        }
        return addressList
    }
}
