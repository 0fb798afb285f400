/*
 * View animation helpers: fades, rotations of an expand/collapse indicator, height expand and
 * collapse, background color fades, and an upward move that is made permanent through the bottom
 * margin. Most helpers build a platform Animation and start it on the given view at once.
 * changeColorAnim instead drives a ValueAnimator that sets the background on each frame. expand
 * and collapse derive their duration from the height, so they move at about one dp per
 * millisecond.
 */
package net.daum.android.solmail.util;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.daum.android.solmail.anim.ResizeHeightAnimation;

public class AnimUtils {
    public static void alphaAnim(View targetView, float fromAlpha, float toAlpha) {
        // Defaults: start after 200 ms and run for 500 ms.
        alphaAnim(targetView, fromAlpha, toAlpha, 200, 500);
    }

    public static void alphaAnim(View targetView, float fromAlpha, float toAlpha, int startOffset, int duration) {
        alphaAnim(targetView, fromAlpha, toAlpha, startOffset, duration, null);
    }

    public static void alphaAnim(View targetView, float fromAlpha, float toAlpha, int startOffset, int duration, AnimationListener listener) {
        AlphaAnimation alphaAnimation = getAlphaAnimation(fromAlpha, toAlpha, startOffset, duration);
        if (listener != null) {
            alphaAnimation.setAnimationListener(listener);
        }
        targetView.startAnimation(alphaAnimation);
    }

    public static AlphaAnimation getAlphaAnimation(float fromAlpha, float toAlpha, int startOffset, int duration) {
        AlphaAnimation alpha = new AlphaAnimation(fromAlpha, toAlpha);
        alpha.setDuration(duration);
        alpha.setStartOffset(startOffset);

        return alpha;

    }

    public static ResizeHeightAnimation getResizeHAnim(View targetView, View contentView,
                                                       int fromHeight, int toHeight, int duration) {
        ResizeHeightAnimation anim = new ResizeHeightAnimation(targetView, contentView, fromHeight, toHeight);
        anim.setDuration(duration);
        return anim;
    }

    public static void startAnimset(View targetView, int duration, AnimationListener listener, Animation... anims) {
        // The children share the set's interpolator, and setting the set's duration applies it to
        // every child, overriding any duration they were given.
        AnimationSet animSet = new AnimationSet(true);
        for (Animation anim : anims) {
            animSet.addAnimation(anim);
        }
        animSet.setDuration(duration);

        if( listener != null) {
            animSet.setAnimationListener(listener);
        }
        targetView.startAnimation(animSet);
    }

    public static void rotateAnim(ImageView image, boolean isExpanded, long rotateDuration) {
        AnimationSet as = new AnimationSet(true);
        as.setInterpolator(new DecelerateInterpolator());
        // Fill-after on both the set and the child keeps the final rotation once the animation
        // ends.
        as.setFillAfter(true);
        as.setFillEnabled(true);

        // Expanding turns from 0 to -180 degrees and collapsing turns from -180 back to 0,
        // pivoting on the view's center; rotateAnimReverse turns the other way, through +180.
        RotateAnimation rotateAnim = new RotateAnimation(isExpanded ? 0.0f : -180.0f, isExpanded ? -180.0f : 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(rotateDuration);
        rotateAnim.setFillAfter(true);

        as.addAnimation(rotateAnim);
        image.startAnimation(as);
    }

    public static void rotateAnimReverse(ImageView image, boolean isExpanded, long rotateDuration) {
        AnimationSet as = new AnimationSet(true);
        as.setInterpolator(new DecelerateInterpolator());
        as.setFillAfter(true);
        as.setFillEnabled(true);

        RotateAnimation rotateAnim = new RotateAnimation(isExpanded ? 0.0f : 180.0f, isExpanded ? 180.0f : 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(rotateDuration);
        rotateAnim.setFillAfter(true);

        as.addAnimation(rotateAnim);
        image.startAnimation(as);
    }

    public static void expand(final View view, int targetHeight) {
        // For MATCH_PARENT, the natural height is measured at the parent's exact width with
        // unbounded height, so the parent must already have a width.
        if(targetHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
            view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            targetHeight = view.getMeasuredHeight();
        }

        final int newHeight = targetHeight;

        // The height is set to 0 before the view becomes visible, so it grows from nothing instead
        // of flashing at full size.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        // The duration set below is the height in pixels divided by density, so 300 px at density
        // 2 runs for 150 ms.
        Animation a = new Animation() {
            @Override
            protected final void applyTransformation(float interpolatedTime, Transformation t) {
                // Each frame sets the height to the fraction reached so far: 0.5 of 400 px gives
                // 200 px.
                view.getLayoutParams().height = (int) (newHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public final boolean willChangeBounds() {
                // Returning true tells the framework that the view's bounds change during the
                // animation.
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }

    public static void collapse(final View view) {
        // Shrinks from the last measured height, so the view must already have been measured; its
        // duration is derived the same way as in expand.
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected final void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is hidden with GONE instead of being shrunk to 0.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public final boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }

	public static void changeColorAnim(View view, int fromColor, int toColor, long duration) {
        // ArgbEvaluator interpolates each channel separately, so alpha fades along with the color.
        ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        anim.setDuration(duration);
        anim.addUpdateListener(valueAnimator -> updateBackgroundColor(view, valueAnimator));
        anim.start();
    }

    private static void updateBackgroundColor(View view, ValueAnimator animation) {
        view.setBackgroundColor((Integer)animation.getAnimatedValue());
    }


    public static void moveVertically(final View view, final float distance){
        // The cast requires the view to sit in a RelativeLayout.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();

        // Moves the view up by distance pixels; the translation is visual only and is dropped when
        // the animation ends.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -distance);
        anim.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // 10 ms after the end, the bottom margin is raised by the distance rounded down,
                // so the view stays where the animation left it: 12.7 adds 12.
                view.postDelayed(() -> applyBottomMargin(params, distance, view), 10);
            }

            private void applyBottomMargin(RelativeLayout.LayoutParams params, float distance, View view) {
                params.bottomMargin = (int) (params.bottomMargin + Math.floor(distance));
                view.setLayoutParams(params);
            }
        });
        anim.setDuration(400);
        view.startAnimation(anim);
    }

    /**
     * Gives no-op start and repeat callbacks, so subclasses supply only onAnimationEnd.
     */
    public static abstract class AnimationEndListener implements AnimationListener {
        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }
}
