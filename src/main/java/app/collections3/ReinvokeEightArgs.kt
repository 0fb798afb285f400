/*
 * Holds a `ComposeHost` target, eight arguments and a flag word, and replays
 * `target.invokeEightArgs` with them each time it is invoked with a composer.
 */
package app.collections3

import compose.ComposerHandle
import recompose.ChangedFlags

class ReinvokeEightArgs(
    private val target: ComposeHost,
    private val arg1: Any?,
    private val arg2: Any?,
    private val arg3: Any?,
    private val arg4: Any?,
    private val arg5: Any?,
    private val arg6: Any?,
    private val arg7: Any?,
    private val arg8: Any?,
    private val changed: Int,
) : Function2<ComposerHandle, Int, Unit> {
    override fun invoke(composer: ComposerHandle, ignoredFlags: Int) {
        // The flag word comes only from the stored `changed`, with bit 0 set after
        // `ChangedFlags.update`; the Int handed to invoke is never passed on.
        target.invokeEightArgs(
            arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, composer,
            ChangedFlags.update(changed) or 1
        )
    }
}
