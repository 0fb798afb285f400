/*
 * Renders the MimeMessage held in session to HTML. It appends that message's nested header block
 * and a closing div, then renders the parts, even if building the header failed and was logged.
 */
package app.mail.compose

import app.mail.render.BaseMimeRenderer
import app.ui.Logger2
import javax.mail.MessagingException
import javax.mail.internet.MimeMessage

class TransMimeRenderer : BaseMimeRenderer() {
    fun render() {
        try {
            this.html = this.html + BaseMimeRenderer.buildNestedHeader(this.session as MimeMessage) + "</div>"
        } catch (e: MessagingException) {
            Logger2.error("AbstractSender", "TransMimeRenderer.render", e)
        }
        renderPart(this.session)
    }
}
