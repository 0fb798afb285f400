package app.util2

import androidx.recyclerview.widget.RecyclerView
import app.collections3.ComposableLambda
import app.mail.sync3.b3_2
import app.mail.sync3.i0_2
import app.layout2.k_2
import kotlin.jvm.internal.Intrinsics

/**
 * Helpers moved unchanged out of [ViewUtils]: decompiled Compose composer/updater glue (i0_2 is
 * the composer, b3_2 its updater) and a RecyclerView internal read. Nothing in the program calls
 * them.
 */
object ViewUtilsInternals {
    fun appendViewText(view: RecyclerView, builder: StringBuilder): String {
        return builder.append(view.C()).toString()
    }

    /**
     * Only composer is null-checked, with paramName used in the exception message. The returned
     * value wraps composer2, not composer.
     */
    fun wrapComposer(composer: i0_2?, paramName: String, composer2: i0_2): b3_2 {
        Intrinsics.checkNotNullParameter(composer, paramName)
        return b3_2(composer2)
    }

    fun emitWithKey(key: Int, composer: i0_2, index: Int, value: k_2) {
        composer.m0(key)
        composer.c(index, value)
    }

    /**
     * The lambda runs before a0 receives the key. Keep this order.
     */
    fun invokeAndSetKey(argument: Int, lambda: ComposableLambda, updater: b3_2, composer: i0_2, key: Int) {
        lambda.invoke(updater, composer, argument)
        composer.a0(key)
    }
}
