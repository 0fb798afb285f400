/*
 * Adapts a two-argument call into a c_2.a call carrying fixed flags and content.
 */
package unnamed

import app.mail.sync3.Composer
import app.mail.util2.ComposeUtils
import com.bumptech.glide.c_2
import kotlin.jvm.internal.Lambda

class ComposableLambda(
    val enabled: Boolean,
    val content: Function2<Any, Any, Any>,
    val changed: Int,
    val changed2: Int
) : Lambda<Any?>(2), Function2<Composer?, Int, Any?> {

    /**
     * The incoming key is ignored. Instead, changed with its lowest bit set goes through
     * ComposeUtils.updateChangedFlags.
     */
    override fun invoke(composer: Composer?, key: Int): Any? {
        var key = key
        key = ComposeUtils.updateChangedFlags(changed or 1)
        c_2.a(enabled, content, composer, key, changed2)
        return Unit as Any?
    }
}
