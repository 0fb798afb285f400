/*
 * Animates a view's height over the animation's run and asks both that view and a sibling view to
 * lay out again on every frame.
 */
package animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ExpandAnimation
extends Animation {

    public int baseHeight;
    public int heightDelta;
    public View targetView;
    public View siblingView;

    @Override
    public final boolean willChangeBounds() { return true; }

    @Override
    public final void setDuration(long duration) {
        super.setDuration(duration);
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams layoutParams = this.targetView.getLayoutParams();
        // Height is baseHeight plus heightDelta scaled by progress: base 100 and delta 50 at
        // progress 0.5 give 125. All four fields must be set before the animation runs.
        layoutParams.height = (int) (this.heightDelta * interpolatedTime + this.baseHeight);
        this.targetView.requestLayout();
        this.siblingView.requestLayout();
    }
}
