/*
 * Animates a view's alpha and completes an RxJava CompletableSubject when the animation ends, so
 * that callers can wait for the fade. Invoking the function ignores its argument and starts the
 * animation. Mode 0 fades the view in to full opacity. Any other mode fades it out to transparent.
 * In both cases an AnimationEndRunnable is attached as the end action.
 */
package app.view.animation

import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import io.reactivex.subjects.CompletableSubject

internal class AlphaAnimationLambda(
    view: ViewGroup?,
    private val duration: Long,
    private val animationSubject: CompletableSubject?,
    private val mode: Int
) :
    (Any?) -> Unit {
    val view: View? = view

    fun animateAlpha() {
        when (mode) {
            // The view must be non-null here, because the !! throws otherwise.
            0 ->
                ViewCompat.animate(view!!)
                    .setDuration(duration)
                    .alpha(1.0f)
                    .withEndAction(
                        AnimationEndRunnable(
                            animationSubject,
                            0
                        )
                    )
                    
            else ->
                ViewCompat.animate(view!!)
                    .setDuration(duration)
                    .alpha(0.0f)
                    .withEndAction(
                        AnimationEndRunnable(
                            animationSubject,
                            1
                        )
                    )
        }
    }


    /**
     * The argument is ignored, so any emitted value starts the same animation.
     */
    override operator fun invoke( d:Any?): Unit {
       animateAlpha()
    }
}
