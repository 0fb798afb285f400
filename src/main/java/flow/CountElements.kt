/*
 * Fold step that counts coroutine context elements, adding one for each.
 */
package flow

import kotlin.coroutines.CoroutineContext

object CountElements : Function2<Int, CoroutineContext.Element, Int> {
        override fun invoke(count: Int, element: CoroutineContext.Element): Int = count + 1
    }
