/*
 * Draws one row of the lazy message list. It fetches the message at the given index from the
 * shared r4.d_2 holder and copies its importance into the shared starred state. It then renders
 * MessageListItem with the captured callbacks and a StarredStateAction tied to that state. A
 * lookup that fails or yields null draws nothing.
 */
package app.mail.ui2

import actions.StarredStateAction
import android.app.Activity
import android.graphics.Bitmap
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composer
import errors.AppException
import app.ui.LogUtils
import net.daum.android.mail.legacy.model.SMessage
import app.ui.LogHelper

class MessageItemContentLambda(
    private val layoutFlags: Int,
    private val activity: Activity,
    private val avatar: Bitmap,
    private val starred: MutableState<Boolean>,
    private val messages: r4.d_2,
    private val onOpen: (SMessage) -> Unit,
    private val onToggle: (SMessage) -> Unit,
    private val selectable: Boolean,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        lazyItems: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // When bits 0b01110000 of changed are all zero, composer.changed(index) decides which bit
        // is added: 0b00100000 if the index changed, 0b00010000 if not.
        val flags = if (changed and 0b01110000 == 0) {
            changed or (if (composer.changed(index)) 0b00100000 else 0b00010000)
        } else changed
        // Skipping needs the masked flags to equal 0b10010000. Example: changed 128 with an
        // unchanged index gives 144, which can skip; changed 0 gives 16, so the body runs.
        if (flags and 0b1011010001 != 0b10010000 || !composer.skipping) {
            // A failing lookup is logged and the item is left empty
            val message = try {
                messages.b(index) as SMessage?
            } catch (e: Throwable) {
                if (e is AppException) {
                    LogHelper.logWithPrefix("tryOrNull ", e.localizedMessage, "extension")
                } else {
                    LogUtils.e("extension", "tryOrNull", e)
                }
                null
            } ?: return
            // Every row writes its message's isImportant into the same shared starred state.
            starred.value = message.isImportant
            // The shifted layoutFlags supply only bits 0xe000 and 0x70000, and 0x1040 is always
            // set. Example: layoutFlags 0x2000 shifts to 0x10000, giving 0x11040.
            val shifted = layoutFlags shl 3
            MessageListItem(
                selectable,
                avatar,
                message.isImportant,
                message,
                onOpen,
                onToggle,
                StarredStateAction(6, activity, starred),
                composer,
                (shifted and 0xe000) or 0x1040 or (shifted and 0x70000),
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}
