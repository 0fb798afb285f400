/*
 * Animation listener base with empty, final start and repeat callbacks; subclasses implement only
 * onAnimationEnd.
 */
package app.ui;

import android.view.animation.Animation;

public abstract class EmptyAnimationListener implements Animation.AnimationListener {

  @Override
  public final void onAnimationStart(final Animation animation) {
  }

  @Override
  public final void onAnimationRepeat(final Animation animation) {
  }
}
