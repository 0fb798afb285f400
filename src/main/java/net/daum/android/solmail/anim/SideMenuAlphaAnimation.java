/*
 * Fades a view between two alpha values by setting only the transformation's alpha. It reports
 * that neither the matrix nor the bounds change.
 */
package net.daum.android.solmail.anim;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class SideMenuAlphaAnimation extends Animation {
    private float startAlpha;
    private float endAlpha;

    public SideMenuAlphaAnimation(float startAlpha, float endAlpha) {
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend: from 1.0 to 0.3 at time 0.5 gives 0.65.
        float alpha = startAlpha + (endAlpha - startAlpha) * interpolatedTime;
        t.setAlpha(alpha);
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return false;
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }
}
