package extension

/**
 * Small value helpers of the list screen.
 */
object ViewAnimationExt {

    /**
     * The value itself when the predicate answers true for it, else null (a predicate answering
     * anything other than true counts as false).
     */
    @JvmStatic
    fun takeIfMatch(value: Any?, predicate: (Any?) -> Any?): Any? = if (predicate(value) == true) value else null

    /**
     * The first of the values that is not null, or null when all are null.
     */
    @JvmStatic
    fun anyNotNull(vararg values: Any?): Any? = values.firstOrNull { it != null }
}
