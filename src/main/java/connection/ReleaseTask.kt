package connection

/**
 * Releases, on a pool thread, the IMAP client the connection held when the task was made; both mode
 * values end in the same call.
 */
class ReleaseTask(val connection: ImapConnection, val mode: Int) : Runnable {
    private val client = connection.client

    override fun run() {
        when (mode) {
            0 -> client.release()
            else -> client.release()
        }
    }
}
