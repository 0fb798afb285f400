/*
 * Wraps a plain block so it can be called as a suspend function.
 */
package app.paging

class DeferredLambda(val block: () -> Any?) {
    suspend operator fun invoke(): Any? = block()
}
