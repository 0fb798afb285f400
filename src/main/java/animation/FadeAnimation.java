/*
 * Fades a view by interpolating alpha linearly between two fixed values, and reports that it
 * changes neither bounds nor the transformation matrix.
 */
package animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class FadeAnimation
extends Animation {

    public final float startAlpha;
    public final float endAlpha;

    public FadeAnimation(float startAlpha, float endAlpha) {
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
    }

    @Override
    public final boolean willChangeTransformationMatrix() { return false; }

    @Override
    public final boolean willChangeBounds() { return false; }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, start 1.0 and end 0.0 at progress 0.25 give alpha 0.75.
        t.setAlpha(this.startAlpha + (this.endAlpha - this.startAlpha) * interpolatedTime);
    }
}
