package app.view.animation

import reactive.AnimationSubject

internal
class AnimationEndRunnable(
    @JvmField
    val animationSubject: AnimationSubject?,
    private val mode: Int
) : Runnable {
    /**
     * Every mode completes the subject; a null subject throws here.
     */
    override fun run() {
        when (mode) {
            0 -> animationSubject!!.complete()
            else -> animationSubject!!.complete()
        }
    }
}
