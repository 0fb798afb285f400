package util

// Stateless, so a single instance can be shared.
class NullProvider private constructor() : () -> Any? {
    override fun invoke() = null
    /**
     * The private constructor makes this shared instance the only one.
     */
    companion object { val Instance = NullProvider() }
}
