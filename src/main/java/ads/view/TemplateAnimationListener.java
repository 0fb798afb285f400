/*
 * Animation update listener that hands each frame to one of two static NativeAdTemplateLayout
 * methods, along with the layout it was built for.
 */
package ads.view;

import android.animation.ValueAnimator;

import com.kakao.adfit.ads.media.NativeAdTemplateLayout;

public final class TemplateAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public TemplateAnimationListener(NativeAdTemplateLayout nativeAdTemplateLayout, int mode) {
        this.mode = mode;
        this.layout = nativeAdTemplateLayout;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Mode 0 selects the first method; every other mode value uses the default one.
        switch (this.mode) {
            case 0:
                NativeAdTemplateLayout.c(this.layout, valueAnimator);
                return;
            default:
                NativeAdTemplateLayout.d(this.layout, valueAnimator);
                return;
        }
    }

    public final int mode;

    public final NativeAdTemplateLayout layout;
}
