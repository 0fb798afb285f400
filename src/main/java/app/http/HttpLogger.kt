/*
 * Passes every OkHttp log line to Logger2 at verbose level, prefixed [http].
 */
package app.http

import okhttp3.logging.HttpLoggingInterceptor
import app.ui.Logger2

object HttpLogger : HttpLoggingInterceptor.Logger {

    override fun log(message: String) {
        Logger2.verbose("HTTP", "[http] $message")
    }
}
