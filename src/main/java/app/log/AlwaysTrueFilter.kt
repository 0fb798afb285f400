package app.log

/**
 * Filter that accepts every line.
 */
internal class AlwaysTrueFilter: (String) -> Boolean {
    override fun invoke(text: String): Boolean = true

    companion object {
        /**
         * The filter holds no state, so this one shared instance is enough.
         */
        val instance: AlwaysTrueFilter = AlwaysTrueFilter()
    }
}
