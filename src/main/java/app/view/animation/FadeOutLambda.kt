/*
 * Fades a view out over a fixed 250 ms when invoked, ignoring the invocation argument. On
 * completion, it runs a DispatchRunnable built from code 1, the subject and the optional end
 * action.
 */
package app.view.animation

import android.view.View
import android.widget.ScrollView
import app.mail.ui2.ActionRunnable
import androidx.core.view.ViewCompat
import io.reactivex.subjects.CompletableSubject
import task.dispatch.DispatchRunnable

internal class FadeOutLambda(
    view: ScrollView?,
    private val animationSubject: CompletableSubject?,
    endAction: Runnable?
) :
    (Any?) -> Unit {
    private val view: View?
    private val duration: Long
    private val endAction: Runnable?

    init {
        duration = 250L
        this.view = view
        this.endAction = endAction
    }

    override operator fun invoke(d:Any?): Unit {
        // The view must be non-null, or the !! throws before any animation starts.
        ViewCompat.animate(view!!)
            .setDuration(duration)
            .alpha(0.0f)
            .withEndAction(
                DispatchRunnable(
                    1,
                    animationSubject,
                    endAction
                )
            )
    }
}
