/*
 * Adapts a plain suspend block to the scope-taking form that runBlocking expects, ignoring the
 * scope; CinnamonClient.runInContext uses it.
 */
package cinnamon.api

import kotlinx.coroutines.CoroutineScope

internal class SuspendBlockRunner<T>(
    private val block: suspend () -> T
) : suspend (CoroutineScope) -> T {
    override suspend operator fun invoke(scope: CoroutineScope): T {
        return block()
    }
}
