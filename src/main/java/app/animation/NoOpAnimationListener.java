/*
 * Supplies empty, final start and repeat callbacks for an animation listener, so subclasses
 * implement only onAnimationEnd and cannot override the other two.
 */
package app.animation;

import android.view.animation.Animation;

public abstract class NoOpAnimationListener implements Animation.AnimationListener {
    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationStart(Animation animation) {
    }
}
