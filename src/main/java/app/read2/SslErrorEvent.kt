/*
 * Read event of type EVENT_SSL_ERROR_MESSAGE carrying the WebView handler that proceeds or
 * cancels.
 */
package app.read2

import android.webkit.SslErrorHandler

class SslErrorEvent(val handler: SslErrorHandler) : ReadEvent(EventType.EVENT_SSL_ERROR_MESSAGE)
