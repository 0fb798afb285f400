package selection

import kotlin.jvm.internal.FunctionReferenceImpl
import net.daum.android.mail.common.view.AbstractSelectableBox

/**
 * Bound callable reference to the box's onSelection, taking one argument; invoke forwards it to the
 * bound receiver.
 */
class OnSelectedReference(box: AbstractSelectableBox<*>) : FunctionReferenceImpl(1, box, AbstractSelectableBox::class.java, "onSelection", "onSelection(Ljava/lang/Object;)V", 0), Function1<Any?, Any?> {
    override fun invoke(value: Any?) {
        (this.receiver as AbstractSelectableBox<*>).onSelection(value)
    }
}
