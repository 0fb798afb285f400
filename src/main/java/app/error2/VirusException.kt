package app.error2

/**
 * 바이러스 예외.
 *
 */
class VirusException(private val virusName: String, message: String) : RuntimeException(message)
