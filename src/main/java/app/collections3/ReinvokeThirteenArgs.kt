/*
 * Replays `target.invokeThirteenArgs` with thirteen stored arguments and two stored flag words
 * whenever it is invoked with a composer.
 */
package app.collections3

import compose.ComposerHandle
import recompose.ChangedFlags

class ReinvokeThirteenArgs(
    private val target: ComposeHost,
    private val arg1: Any?,
    private val arg2: Any?,
    private val arg3: Any?,
    private val arg4: Any?,
    private val arg5: Any?,
    private val arg6: Any?,
    private val arg7: Any?,
    private val arg8: Any?,
    private val arg9: Any?,
    private val arg10: Any?,
    private val arg11: Any?,
    private val arg12: Any?,
    private val arg13: Any?,
    private val changed: Int,
    private val changed1: Int,
) : Function2<ComposerHandle, Int, Unit> {
    override fun invoke(composer: ComposerHandle, ignoredFlags: Int) {
        // The first flag word is `ChangedFlags.update(changed)` with bit 0 set. The second is
        // `ChangedFlags.update(changed1)` with no bit forced. The Int passed to invoke is ignored.
        target.invokeThirteenArgs(
            arg1,
            arg2,
            arg3,
            arg4,
            arg5,
            arg6,
            arg7,
            arg8,
            arg9,
            arg10,
            arg11,
            arg12,
            arg13,
            composer,
            ChangedFlags.update(changed) or 1,
            ChangedFlags.update(changed1)
        )
    }
}
