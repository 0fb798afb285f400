package connection

/**
 * Releases the IMAP client on a pool thread; both mode values end in the same call.
 */
class ReleaseTask(val connection: ImapConnection, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> connection.client.release()
            else -> connection.client.release()
        }
    }
}
