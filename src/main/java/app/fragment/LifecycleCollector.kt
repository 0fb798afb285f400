/*
 * Runs block each time the fragment's lifecycle reaches state, and cancels it when the lifecycle
 * drops below that state.
 */
package app.fragment

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

suspend fun BaseFragment.collectLifecycle(
    state: Lifecycle.State,
    block: suspend CoroutineScope.() -> Unit
) {
    lifecycle.repeatOnLifecycle(state, block)
}
