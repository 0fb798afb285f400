/*
 * Logs, then runs, the getImapProviderProfile request through CinnamonClient and returns the
 * result of execute(). The filename from the constructor appears only in the log line, and the
 * second invoke argument supplies the if-modified-since value.
 */
package app.sync3

import android.util.Log
import cinnamon.api.CinnamonClient
import app.ui.Logger2

/**
 * The IMAP provider profile request for a filename (mode 2). The other modes (0, 1) are in
 * ProviderFetchSuspendLambdaInternals.
 */
class ProviderFetchSuspendLambda private constructor(
    private val mode: Int
) : suspend (Any?, Any?) -> Any? {
    private var receiver: Any? = null
    private var payload: Any? = null

    constructor(filename: String) : this(2) {
        payload = filename
    }

    override suspend fun invoke(first: Any?, second: Any?): Any? {
        return when (mode) {
            else -> {
                // Every mode reaches this branch; first is ignored, and second must be a String or
                // the cast throws.
                val ifModifiedSince = second as String
                Logger2.printLog(
                    Log.INFO,
                    "CinnamonAPI",
                    " [call getImapProviderProfile] filename:" + (payload as String) + " ifModifiedSince:" + ifModifiedSince
                )
                val response: Any = CinnamonClient.cinnamonApi.getImapProviderProfile(ifModifiedSince).execute()
                response
            }
        }
    }
}
