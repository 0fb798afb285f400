/*
 * Sets up a ConnectManager for IMAP, using imaps unless security is NORMAL and setting protocol
 * properties before connecting, and wraps cancel with host-dependent retries.
 */
package app.imap

import app.delegate.ConnectManager
import app.ui.Logger2
import mail.security.SecurityType
import java.util.Properties

class ProviderImapClient(host: String, userName: String, password: String, apiKey: String, security: SecurityType, port: Int, timeout: Int)
    : ConnectManager(host, userName, password, apiKey, security, port, timeout) {

    override val protocol: String
        get() = if (security != SecurityType.NORMAL) "imaps" else "imap"

    override fun configure(props: Properties, protocol: String) {
        props.setProperty("mail.$protocol.auth.plain.icloud", "false")
        props.setProperty("mail.imap.maxfetchsize", "-1")

        if (host.endsWith(".qq.com")) {
            // System properties are JVM-wide, so this charset reaches every connection in the
            // process until a later configure clears it.
            System.setProperty("mail.default.charset", "gb2312")
        } else {
            System.clearProperty("mail.default.charset")
        }
    }

    override fun cancel() {
        try {
            super.cancel()
        } catch (e: Throwable) {
            // Matching hosts log the error and call cancel once more, one branch first setting the
            // plain-auth property; a second failure propagates.
            if (host.let { it.contains(".mail.me.") || it.contains(".icloud.") }) {
                Logger2.error("IMAPClient", "[imapClient] retry iCloud", e)
                transport?.properties?.setProperty("mail." + protocol + ".auth.plain.icloud", "true")
                super.cancel()
            } else if (host.contains(".nate.")) {
                Logger2.error("IMAPClient", "[imapClient] retry Nate", e)
                super.cancel()
            } else {
                throw e
            }
        }
    }
}
