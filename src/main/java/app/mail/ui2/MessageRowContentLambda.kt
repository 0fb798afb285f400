/*
 * Wraps one MessageListItem call as a (Composer, Int) function. Invoke passes the captured
 * selection flag, avatar, starred value, message and three callbacks. It ignores the incoming
 * changed value and sends the stored flags, with bit 1 set, through vd.k0_2.C.
 */
package app.mail.ui2

import android.graphics.Bitmap
import androidx.compose.runtime.Composer
import net.daum.android.mail.legacy.model.SMessage

class MessageRowContentLambda(
    private val selectable: Boolean,
    private val avatar: Bitmap,
    private val starred: Boolean,
    private val message: SMessage,
    private val onOpen: (SMessage) -> Unit,
    private val onToggle: (SMessage) -> Unit,
    private val onLongPress: (SMessage) -> Unit,
    private val flags: Int,
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        MessageListItem(
            selectable,
            avatar,
            starred,
            message,
            onOpen,
            onToggle,
            onLongPress,
            composer,
            vd.k0_2.C(flags or 1),
        )
    }
}
