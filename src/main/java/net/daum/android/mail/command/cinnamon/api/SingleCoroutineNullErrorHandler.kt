package net.daum.android.mail.command.cinnamon.api

// Error process that ignores the error
object SingleCoroutineNullErrorHandler : (Throwable) -> Nothing? {
    /**
     * Swallows every Throwable and returns null; nothing is logged or rethrown.
     */
    override fun invoke(it: Throwable): Nothing? = null
}
