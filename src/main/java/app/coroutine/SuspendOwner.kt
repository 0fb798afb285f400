package app.coroutine

/**
 * The owner of a suspended step: a continuation re-enters it through execute once its result is
 * in.
 */
interface SuspendOwner {
    suspend fun execute(input: Any?): Any?
}
