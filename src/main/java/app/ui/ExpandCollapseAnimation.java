/*
 * Animates a view's layout height between zero and a target, growing in mode 0 and shrinking in
 * any other mode.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class ExpandCollapseAnimation extends Animation {
    public final int mode;
    public final View view;
    public final int targetHeight;

    public final void applyTransformation(float interpolatedTime, Transformation t) {
        switch (this.mode) {
            case 0:
                View view = this.view;
                int targetHeight = this.targetHeight;
                // Height grows linearly with interpolated time: with a target of 200 px at time
                // 0.5 the height is 100.
                view.getLayoutParams().height = (int)((float)targetHeight * interpolatedTime);
                view.requestLayout();
                break;
            default:
                View view2 = this.view;
                int targetHeight2 = this.targetHeight;
                // At the end the view is hidden with GONE instead of being set to height 0, so its
                // height stays at the last value set.
                if (interpolatedTime == 1.0f) {
                    view2.setVisibility(View.GONE);
                } else {
                    view2.getLayoutParams().height = targetHeight2 - (int)((float)targetHeight2 * interpolatedTime);
                    view2.requestLayout();
                }
        }
    }

    /**
     * Reports that bounds change, since both modes resize the view.
     */
    public final boolean willChangeBounds() {
        return true;
    }

    // 1 = collapse , 0 == expand
    public ExpandCollapseAnimation(ViewGroup view, int targetHeight, int mode) {
        super();
        this.mode = mode;
        this.view = view;
        this.targetHeight = targetHeight;
    }
}
