/*
 * Two-argument fold step that returns the accumulator unchanged and ignores the context element
 * passed in.
 */
package app.mail.util2

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda

internal object BooleanFoldFn : Lambda<Boolean>(2), Function2<Boolean, CoroutineContext.Element, Boolean> {
    override fun invoke(initial: Boolean, element: CoroutineContext.Element): Boolean {
        return initial
    }
}
