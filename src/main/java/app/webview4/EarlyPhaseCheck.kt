/*
 * Reports true while the shared layout pass counter is at most one.
 */
package app.webview4

import kotlin.jvm.internal.Ref

class EarlyPhaseCheck(private val passRef: Ref.IntRef) : () -> Boolean {
    override fun invoke(): Boolean {
        return passRef.element <= 1
    }
}
