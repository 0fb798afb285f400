package app.geo

internal class ConstantFalseFunction(val kind: Int) : () -> Boolean {

    /**
     * Returns false for every kind.
     */
    override fun invoke(): Boolean {
        return when (kind) {
            0 -> false
            else -> false
        }
    }

    companion object {
        @JvmField
        val instance = ConstantFalseFunction(0)

        init {
            // A second instance is created but not kept.
            ConstantFalseFunction(1)
        }
    }
}
