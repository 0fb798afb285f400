/*
 * Fills a lazy list with one item per message. The count comes from the current value of
 * messages.d, cast to q4.l0_2. Each item's content is a MessageItemContentLambda that carries all
 * the captured values and is wrapped by vd.k0_2.k.
 */
package app.mail.ui2

import android.app.Activity
import android.graphics.Bitmap
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import net.daum.android.mail.legacy.model.SMessage

class MessageListBuilderLambda(
    private val layoutFlags: Int,
    private val activity: Activity,
    private val avatar: Bitmap,
    private val starred: MutableState<Boolean>,
    private val messages: r4.d_2,
    private val onOpen: (SMessage) -> Unit,
    private val onToggle: (SMessage) -> Unit,
    private val selectable: Boolean,
) : Function1<LazyListScope, Unit> {
    override fun invoke(list: LazyListScope) {
        // The size is read each time the builder runs, so the item count follows the holder's
        // value at that moment.
        val size = (messages.d.value as q4.l0_2).size
        list.items(
            count = size,
            itemContent = vd.k0_2.k(
                -600921627,
                MessageItemContentLambda(
                    layoutFlags,
                    activity,
                    avatar,
                    starred,
                    messages,
                    onOpen,
                    onToggle,
                    selectable,
                ),
                true,
            ),
        )
    }
}
