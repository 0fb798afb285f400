/*
 * Supplies POP3 connection settings: protocol is "pop3s" for any security other than NORMAL and
 * "pop3" for NORMAL, and configure writes resetBeforeQuit into that protocol's property, for
 * example mail.pop3s.rsetbeforequit=true.
 */
package app.pop3

import app.delegate.ConnectManager
import mail.security.SecurityType
import unnamed.CommonUtils
import java.util.Properties

class Pop3Config(
    host: String,
    userName: String,
    password: String,
    port: String,
    security: SecurityType,
    val resetBeforeQuit: Boolean,
    connectionTimeout: Int,
    readTimeout: Int
) : ConnectManager(
    host,
    userName,
    password,
    port,
    security,
    connectionTimeout,
    readTimeout
) {
    override val protocol: String
        get() = if (super.security !== SecurityType.NORMAL) "pop3s" else "pop3"

    override fun configure(props: Properties, protocol: String) {
        props.setProperty("mail.$protocol.rsetbeforequit", resetBeforeQuit.toString())
    }
}
