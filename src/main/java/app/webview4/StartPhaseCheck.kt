/*
 * Reports true only while the shared layout pass counter is zero or below.
 */
package app.webview4

import kotlin.jvm.internal.Ref

class StartPhaseCheck(private val passRef: Ref.IntRef) : () -> Boolean {
    override fun invoke(): Boolean {
        return passRef.element <= 0
    }
}
