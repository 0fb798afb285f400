package app.http

import app.mail.display.HttpLogSink
import app.ui.Logger2

object HttpLogger : HttpLogSink {

    override fun log(message: String) {
        // Every message goes out at verbose level under the "HTTP" tag.
        Logger2.verbose("HTTP", "[http] $message")
    }
}
