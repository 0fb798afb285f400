package app.mail.task

import guard.TaskCallable
import transport.Session

/**
 * Decompiled library code that shared ParseMessageTask's fields and that nothing in the program
 * calls (a crash-report session dispatch step), kept apart from the EML/share-intent task
 * unchanged. call() dispatches with mode + 1.
 */
class ParseMessageTaskInternals(@JvmField val mode: Int, @JvmField val owner: Any?, @JvmField val argument: Any?) : TaskCallable {

    override fun call(): Any? {
        // call() expects owner to be DefaultValues and argument to be a Session; other types throw
        // ClassCastException.
        val dispatcher = owner as DefaultValues
        val session = argument as Session
        (dispatcher.dispatcher as Dispatcher).dispatch(session, mode + 1, false)
        return null
    }
}
