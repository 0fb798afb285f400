package app.mail.util2

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda

/**
 * Folding with this always returns the seed unchanged, so a fold seeded with false yields false.
 */
internal object BooleanFoldFn : Lambda<Boolean>(2), Function2<Boolean, CoroutineContext.Element, Boolean> {
    override fun invoke(p1: Boolean, p2: CoroutineContext.Element): Boolean {
        return p1
    }
}
