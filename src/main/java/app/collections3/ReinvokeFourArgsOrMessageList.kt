/*
 * One class serves two calls, chosen by `alt`. When `alt` is 0, `arg1` is the `ComposeHost` and
 * `arg2`–`arg5` are forwarded to `invokeFourArgs`. Any other value sends all five arguments to
 * `MessageListViews.MessageListContent`.
 */
package app.collections3

import android.app.Activity
import android.graphics.Bitmap
import compose.ComposerHandle
import image.ImageSource
import app.mail.ui2.MessageListViews
import net.daum.android.mail.legacy.model.SMessage
import recompose.ChangedFlags

class ReinvokeFourArgsOrMessageList(
    private val arg1: Any?,
    private val arg2: Any?,
    private val arg3: Any?,
    private val arg4: Any?,
    private val arg5: Any?,
    private val changed: Int,
    private val alt: Int,
) : Function2<ComposerHandle, Int, Unit> {
    /**
     * Needed for the two `Function1<SMessage, Unit>` casts: generic type arguments are not checked
     * at runtime, so a wrongly typed function fails only when it is called.
     */
    @Suppress("UNCHECKED_CAST")
    fun render(composer: ComposerHandle, ignoredFlags: Int) {
        // Only 0 picks the host path; 1, -1 or any other value takes the message-list path.
        when (alt) {
            // The cast to non-null `ComposeHost` throws if `arg1` is null or of another type.
            0 -> {
                (arg1 as ComposeHost).invokeFourArgs(
                    arg2,
                    arg3,
                    arg4,
                    arg5,
                    composer,
                    ChangedFlags.update(changed) or 1
                )
            }

            else -> {
                // All casts here are nullable, so null arguments pass through. Bit 0 is set before
                // `ChangedFlags.update` here, not after it as in the host path.
                MessageListViews.MessageListContent(
                    arg1 as Bitmap?,
                    arg2 as Activity?,
                    arg3 as ImageSource?,
                    arg4 as Function1<SMessage, Unit>?,
                    arg5 as Function1<SMessage, Unit>?,
                    composer,
                    ChangedFlags.update(changed or 1)
                )
            }
        }
    }

    override fun invoke(composer: ComposerHandle, ignoredFlags: Int) {
        render(composer, ignoredFlags)
    }
}
