/*
 * Single-argument function object that returns the element itself when it is a b0_2, and otherwise
 * null.
 */
package app.mail.util2

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda
import app.mail.util2.b0_2

internal object ElementAsJobFn : Lambda<b0_2?>(1), Function1<CoroutineContext.Element, b0_2?> {
    override fun invoke(p1: CoroutineContext.Element): b0_2? = p1 as? b0_2
}
