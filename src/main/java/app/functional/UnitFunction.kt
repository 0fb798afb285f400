package app.functional

class UnitFunction(
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // Kind 0 only accepts throwables; every kind ignores its argument.
        when (kind) {
            // The cast throws ClassCastException for any non-throwable argument; the result is
            // discarded.
            0 -> (value as Throwable)
            else -> Unit
        }
    }

    companion object {
        val ERROR_IGNORER = UnitFunction(0)
        val NO_OP = UnitFunction(1)
    }
}
