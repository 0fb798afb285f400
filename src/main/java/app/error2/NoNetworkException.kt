package app.error2

import java.io.IOException

/**
 * No network was available for a request that needs one (the older NetworkException, an I/O
 * error).
 */
class NoNetworkException(message: String) : IOException(message)
