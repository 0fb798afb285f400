/*
 * Suspending extension that forwards the request to the collector's d method.
 */
package flow

import kotlinx.coroutines.CoroutineScope
import app.util3.h_2
import flow.a0_2

suspend fun CoroutineScope.emitCoroutine(collector: h_2, request: a0_2) {
        collector.d(request)
}
