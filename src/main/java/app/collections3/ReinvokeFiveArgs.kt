/*
 * Captures five arguments and a flag word so that invoking the object with a composer re-runs
 * `target.invokeFiveArgs` with them.
 */
package app.collections3

import compose.ComposerHandle
import recompose.ChangedFlags

class ReinvokeFiveArgs(
    private val target: ComposeHost,
    private val arg1: Any?,
    private val arg2: Any?,
    private val arg3: Any?,
    private val arg4: Any?,
    private val arg5: Any?,
    private val changed: Int,
) : Function2<ComposerHandle, Int, Unit> {
    override fun invoke(composer: ComposerHandle, ignoredFlags: Int) {
        // Bit 0 is set on the updated `changed` value; the incoming Int is not used.
        target.invokeFiveArgs(
            arg1,
            arg2,
            arg3,
            arg4,
            arg5,
            composer,
            ChangedFlags.update(changed) or 1
        )
    }
}
