/*
 * Animates a view's height by writing a linearly interpolated value into its layout params on each
 * frame. It then asks both the view and its parent to lay out again. setParams can give the same
 * instance a new start and end height.
 */
package net.daum.android.solmail.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeHeightAnimation extends Animation {
    private int startHeight;
    private int heightChange;
    private View targetView;
    private View parentView;

    public ResizeHeightAnimation(View parent, View target, int startHeight, int endHeight) {
        parentView = parent;
        targetView = target;
        this.startHeight = startHeight;
        // Stores the change rather than the end height, so shrinking gives a negative delta; for
        // example, 200 to 50 gives -150, and at time 0.5 the height is 125.
        this.heightChange = endHeight - this.startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The int cast truncates toward zero, so fractional heights are dropped on each frame.
        targetView.getLayoutParams().height = (int) (startHeight + heightChange * interpolatedTime);
        targetView.requestLayout();
        // The parent is also re-laid out so it measures again around the new height.
        parentView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    /**
     * Recomputes the delta exactly as the constructor does.
     */
    public void setParams(int startHeight, int endHeight) {
        this.startHeight = startHeight;
        this.heightChange = endHeight - this.startHeight;
    }

    @Override
    public void setDuration(long durationMillis) {
        super.setDuration(durationMillis);
    }

}
