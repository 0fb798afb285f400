/*
 * Completes the given subject when run as an animation end action. Both mode branches call
 * onComplete, and a null subject throws.
 */
package app.view.animation

import io.reactivex.subjects.CompletableSubject

internal
class AnimationEndRunnable(
    @JvmField
    val animationSubject: CompletableSubject?,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> animationSubject!!.onComplete()
            else -> animationSubject!!.onComplete()
        }
    }
}
