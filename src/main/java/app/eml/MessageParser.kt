package app.eml

import app.folder.RxHelper
import app.mail.task.ParseMessageTask
import java.io.InputStream
import javax.mail.Session
import javax.mail.internet.MimeMessage
import io.reactivex.Single

/**
 * Mode 0 parses an EML stream into a [MimeMessage]; any other mode renders a parsed message
 * on the mail scheduler.
 */
class MessageParser(val renderer: EmlRenderer, val mode: Int) : (Any?) -> Any? {

    override fun invoke(o: Any?): Any? {
        return when (mode) {
            0 -> {
                val emlInputStream = o as InputStream
                emlInputStream.use { MimeMessage(Session.getInstance(renderer.mailProperties), it) }
            }
            else -> {
                val mimeMessage = o as MimeMessage
                val task = ParseMessageTask(0, renderer, mimeMessage)
                Single.create(task).compose(RxHelper.fromMailPoolScheduler())
            }
        }
    }
}
