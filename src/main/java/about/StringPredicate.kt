/*
 * Tests strings as a function object whose mode picks the check: non-empty text, or text starting
 * with a fixed crash prefix.
 */
package about

internal class StringPredicate(private val mode: Int) : Function1<String, Boolean> {
    override fun invoke(s: String): Boolean {
        return when (mode) {
            0 -> onString(s)
            else -> onCompiledPattern(s)
        }
    }

    private fun onString(str: String): Boolean = str.isNotEmpty()
    private fun onCompiledPattern(s: String): Boolean {
        return s.startsWith("MailCrash:")
    }

    companion object {
        /**
         * Mode 0, so only the empty string fails.
         */
        val INSTANCE = StringPredicate(0)
        val INITIAL_STATE = StringPredicate(1)
    }
}
