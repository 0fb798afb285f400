package app.runnable

import k9.MailUtils
import callbacks.DispatchLambda

/**
 * The kind of [ActionRunnable] that nothing in the program creates (5, with the constructor that
 * builds it: a notification posted through k9.MailUtils, which no file holds); moved here
 * unchanged.
 */
class ActionRunnableBranches(private val target: Any, private val arg: Int, private val kind: Int): Runnable {
    /**
     * Always kind 5: the callback becomes target and id becomes arg.
     */
    constructor(id: Int, callback: DispatchLambda): this(callback, id, 5)

    override fun run() {
        when (kind) {
            5 -> MailUtils.notifyWithFallbackChannel(arg, target as Function1<*, *>)
        }
    }
}
