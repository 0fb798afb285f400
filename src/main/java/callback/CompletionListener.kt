package callback

/**
 * Told once whether a started operation (a send, a reply) went through.
 */
interface CompletionListener {
    fun onComplete(success: Boolean)
}
