/*
 * Wraps a suspend block as a CoroutineScope-receiver lambda that ignores the scope.
 */
package net.daum.android.mail.command.cinnamon.api

import kotlinx.coroutines.CoroutineScope

fun <T> blockCoroutineLambda(block: suspend () -> T): suspend CoroutineScope.() -> T = {
    block()
}
