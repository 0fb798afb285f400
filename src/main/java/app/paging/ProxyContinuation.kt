@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.paging

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

/** Continuation of [SettingsItem.load]; holds its suspended locals and re-enters it on resume. */
class ProxyContinuation(
    @JvmField val owner: SettingsItem,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    /**
     * These fields hold load's locals across a suspension; label records where load resumes.
     */
    @JvmField var savedOwner: SettingsItem? = null
    @JvmField var savedRef: Ref.ObjectRef<Any?>? = null
    @JvmField var result: Any? = null
    @JvmField var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // sign bit tells the resumed function it is re-entered from here
        label = label or Int.MIN_VALUE
        // Passing this as the continuation makes load resume from the saved state instead of
        // starting over.
        return owner.load(null, this)
    }
}
