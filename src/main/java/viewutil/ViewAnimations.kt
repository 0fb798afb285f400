package viewutil

import android.view.View
import android.view.animation.Animation
import ui.UiHelper

/**
 * Fades the view from one alpha to another over duration ms (a view Animation, as
 * UiHelper.startAlphaAnimation runs it); listener hears the start and the end.
 */
fun View.animateAlpha(fromAlpha: Float, toAlpha: Float, duration: Int, listener: Animation.AnimationListener?) =
    UiHelper.startAlphaAnimation(this, fromAlpha, toAlpha, duration, listener)
