/*
 * Chooses between two replayed calls by `alt`. With 0, `arg1` must be a `ComposeHost` and
 * `arg2`–`arg4` go to its `invokeThreeArgs`. Otherwise the four arguments are cast to
 * `FromViewActivity`, `MutableBooleanState`, `SMessage` and `Bitmap` and passed to
 * `FromViewActivity.drawMessageItem`.
 */
package app.collections3

import android.graphics.Bitmap
import compose.ComposerHandle
import app.mail.sync3.MutableBooleanState
import net.daum.android.mail.from.FromViewActivity
import net.daum.android.mail.legacy.model.SMessage
import recompose.ChangedFlags

class ReinvokeThreeArgsOrMessageItem(
    private val arg1: Any?,
    private val arg2: Any?,
    private val arg3: Any?,
    private val arg4: Any?,
    private val changed: Int,
    private val alt: Int,
) : Function2<ComposerHandle, Int, Unit> {
    fun render(composer: ComposerHandle, ignoredFlags: Int) {
        // Any nonzero `alt` selects the message-item path.
        when (alt) {
            // Throws if `arg1` is null or not a `ComposeHost`; the other three arguments are
            // passed uncast.
            0 -> {
                (arg1 as ComposeHost).invokeThreeArgs(
                    arg2,
                    arg3,
                    arg4,
                    composer,
                    ChangedFlags.update(changed) or 1
                )
            }

            else -> {
                // Every cast is nullable, so nulls are allowed. A value of the wrong class still
                // throws. Here bit 0 is added to `changed` before `ChangedFlags.update` rather
                // than after.
                FromViewActivity.drawMessageItem(
                    arg1 as FromViewActivity?,
                    arg2 as MutableBooleanState?,
                    arg3 as SMessage?,
                    arg4 as Bitmap?,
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
