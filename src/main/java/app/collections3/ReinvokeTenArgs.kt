/*
 * Captures ten arguments and one flag word for `target.invokeTenArgs`, replaying that call with
 * the composer given at each invoke.
 */
package app.collections3

import compose.ComposerHandle

class ReinvokeTenArgs(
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
    private val changed: Int,
) : Function2<ComposerHandle, Int, Unit> {
    override fun invoke(composer: ComposerHandle, ignoredFlags: Int) {
        // Unlike the sibling classes, the stored `changed` is not run through
        // `ChangedFlags.update`. It is sent twice: first with bit 0 set, then unchanged. Example:
        // `changed` = 6 gives 7 and 6.
        target.invokeTenArgs(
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
            composer,
            changed or 1,
            changed
        )
    }
}
