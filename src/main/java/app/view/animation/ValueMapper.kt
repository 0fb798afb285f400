/*
 * Maps one value by mode. Mode 0 tests for a positive long; other modes convert to a string.
 */
package app.view.animation

class ValueMapper(
    private val mode: Int
) :
    (Any?) -> Any {
    override operator fun invoke(obj: Any?): Any {
        return when (mode) {
            // Non-numbers throw ClassCastException. For example, 5 gives true, and 0 or 0.9 gives
            // false after truncation.
            0 -> (obj as Number).toLong() > 0
            // A null input gives "null".
            1 -> obj.toString()
            else -> obj.toString()
        }
    }

    companion object {
        @JvmField
        val IS_POSITIVE_LONG = ValueMapper(0)
        @JvmField
        val TO_STRING = ValueMapper(1)
        @JvmField
        val TO_STRING_ALT = ValueMapper(2)
    }
}
