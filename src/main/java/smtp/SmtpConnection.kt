package smtp

import app.delegate.Releasable
import javax.mail.Transport

/**
 * An outgoing (SMTP) connection of an account for the connection test: cancel() connects the
 * transport with its session's host and authenticator, release() closes it.
 */
class SmtpConnection(val transport: Transport) : Releasable {
    override fun cancel() {
        transport.connect()
    }

    override fun release() {
        transport.close()
    }
}
